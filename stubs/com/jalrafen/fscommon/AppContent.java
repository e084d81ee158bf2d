/*
 * Stand-in for the maker's common library, which can't be had here: the items of a content list.
 */
package com.jalrafen.fscommon;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class AppContent {

    private AppContent() {}

    public static class InvalidAppContentItemException extends Exception {

        public InvalidAppContentItemException(String message) {
            super(message);
        }
    }

    public abstract static class AppContentItem {

        private String id;

        public AppContentItem() {}

        /**
         * An entry of the content list; one without an id is refused.
         */
        public AppContentItem(JSONObject json) throws InvalidAppContentItemException {
            id = json.optString("id");
            if (id.isEmpty()) {
                throw new InvalidAppContentItemException("Content entry without an id: " + json);
            }
        }

        public String getId() {
            return id;
        }

        public abstract String getType();

        /**
         * Makes each entry of the content list as the class registered for its type.
         */
        public static class AppContentFactory {

            private static final Map<String, Class<? extends AppContentItem>> classes = new HashMap<>();

            public static synchronized void registerClass(Class<? extends AppContentItem> cls, String type) {
                classes.put(type, cls);
            }

            public static synchronized AppContentItem create(JSONObject json) throws InvalidAppContentItemException {

                Class<? extends AppContentItem> cls = classes.get(json.optString("type"));
                if (cls == null) {
                    throw new InvalidAppContentItemException("No class for content type " + json.optString("type"));
                }

                try {
                    return cls.getConstructor(JSONObject.class).newInstance(json);
                } catch (java.lang.reflect.InvocationTargetException ex) {
                    if (ex.getCause() instanceof InvalidAppContentItemException) {
                        throw (InvalidAppContentItemException) ex.getCause();
                    }
                    throw new IllegalStateException(ex.getCause());
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }
}
