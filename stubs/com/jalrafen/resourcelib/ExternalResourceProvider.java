/*
 * Stand-in for the maker's resource library, which can't be had here: what the library asks of a
 * provider that it loads.
 */
package com.jalrafen.resourcelib;

import com.jalrafen.fscommon.AppContent.AppContentItem;

public abstract class ExternalResourceProvider {

    public abstract String getName();

    public abstract String getProviderRelativeRootFolderName();

    public abstract String getProviderRelativeMediaFolderName();

    public abstract void updateAppContentList();

    public abstract ExternalResource createResource(String id, ExternalResourceProvider owner);

    /**
     * Takes a downloaded file for the item; true when the provider handled it.
     */
    public abstract <T extends AppContentItem> boolean handleDownloadedAppItem(T item, String source);
}
