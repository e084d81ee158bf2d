/*
 * Stand-in for the app store's billing service, which is not rebuilt here: it answers every
 * purchase unpaid. Only code among the tests, in this package, may put in a store that answers
 * paid.
 */
package appstore;

import android.content.Context;

public class AppStore {

    static AppStore store = new AppStore();

    public static AppStore get() {
        return store;
    }

    public String getName() {
        return "GooglePlay";
    }

    /**
     * Asks the store for the SKU; true when it answers paid.
     */
    public boolean purchase(String sku, Context activity) {
        return false;
    }
}
