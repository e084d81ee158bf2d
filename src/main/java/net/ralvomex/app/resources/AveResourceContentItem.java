/*
 * Content item that always reports the catalog content type. The provider registers this class
 * under that type and requests content lists with it.
 */
package net.ralvomex.app.resources;

import com.jalrafen.fscommon.AppContent.AppContentItem;
import com.jalrafen.fscommon.AppContent.InvalidAppContentItemException;

import org.json.JSONObject;

public class AveResourceContentItem extends AppContentItem {

    public static final String CONTENT_TYPE = "application/fs.catalog";

    public AveResourceContentItem() {
        super();
    }

    public AveResourceContentItem(JSONObject json) throws InvalidAppContentItemException {
        super(json);
    }

    @Override
    public String getType() {

        return CONTENT_TYPE;
    }
}
