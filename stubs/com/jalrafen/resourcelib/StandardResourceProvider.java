/*
 * Stand-in for the maker's resource library, which can't be had here: a provider that reads its
 * content list from the content server and keeps its catalog under the resource folder. Both are
 * settings (system properties): resourcelib.contentListUrl, the server's list (a file: URL works
 * too), and resourcelib.baseFolder.
 */
package com.jalrafen.resourcelib;

import com.jalrafen.fscommon.AppContent.AppContentItem;
import com.jalrafen.fscommon.AppContent.InvalidAppContentItemException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class StandardResourceProvider extends ExternalResourceProvider {

    public static final String CONTENT_LIST_URL = "resourcelib.contentListUrl";
    public static final String BASE_FOLDER = "resourcelib.baseFolder";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected List<AppContentItem> appContentList = new ArrayList<>();

    protected StandardResourceProvider() {
        registerAppContent();
    }

    protected abstract String getUserAgent();

    protected abstract void registerAppContent();

    /**
     * Reads the content list, a JSON array of entries, and keeps the entries of the given type,
     * each made by AppContentFactory.
     */
    protected <T extends AppContentItem> List<T> getAppContentList(String type, Class<T> cls) {

        List<T> items = new ArrayList<>();

        try {
            URLConnection connection = new URL(System.getProperty(CONTENT_LIST_URL, "http://localhost:8766/content.json")).openConnection();
            connection.setRequestProperty("User-Agent", getUserAgent());

            JSONArray entries;
            try (InputStream in = connection.getInputStream()) {
                entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }

            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (type.equals(entry.optString("type"))) {
                    try {
                        items.add(cls.cast(AppContentItem.AppContentFactory.create(entry)));
                    } catch (InvalidAppContentItemException ex) {
                        logger.warn("Skipping content entry " + i, ex);
                    }
                }
            }
        } catch (IOException | JSONException ex) {
            logger.error("Error reading the content list", ex);
        }

        appContentList = new ArrayList<>(items);
        return items;
    }

    protected String getCatalogFilename() {
        File root = new File(System.getProperty(BASE_FOLDER, "resources"), getProviderRelativeRootFolderName());
        return new File(root, "catalog.json").getPath();
    }

    protected Logger getLogger() {
        return logger;
    }
}
