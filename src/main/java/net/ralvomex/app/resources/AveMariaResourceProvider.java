/*
 * Configures a catalog resource provider: it supplies its user agent, display name and folder
 * names, registers AveResourceContentItem under its content type, requests the content list of
 * that type and creates an AveResource for each resource id. handleDownloadedAppItem installs a
 * downloaded catalog package as the catalog file.
 */
package net.ralvomex.app.resources;

import com.jalrafen.fscommon.AppContent.AppContentItem;
import com.jalrafen.resourcelib.ExternalResource;
import com.jalrafen.resourcelib.ExternalResourceProvider;
import com.jalrafen.resourcelib.FileUtils;
import com.jalrafen.resourcelib.StandardResourceProvider;

import java.io.File;
import java.io.IOException;

public class AveMariaResourceProvider extends StandardResourceProvider {

    @Override
    protected String getUserAgent() {
        return "AveAndroidApp";
    }

    @Override
    protected void registerAppContent() {

        AppContentItem.AppContentFactory.registerClass(AveResourceContentItem.class, AveResourceContentItem.CONTENT_TYPE);
    }

    @Override
    public String getName() {
        return "Ave Maria Radio App Catalog";
    }

    @Override
    public String getProviderRelativeRootFolderName() {
        return "ave";
    }

    @Override
    public String getProviderRelativeMediaFolderName() {
        return "media";
    }

    @Override
    public void updateAppContentList() {

        this.getAppContentList(AveResourceContentItem.CONTENT_TYPE, AveResourceContentItem.class);
    }

    @Override
    public ExternalResource createResource(String id, ExternalResourceProvider owner) {

        return new AveResource(id, owner);
    }

    @Override
    public <T extends AppContentItem> boolean handleDownloadedAppItem(T item, String source) {

        boolean handled = false;

        File srcFile = new File(source);

        try {

            // Only the catalog item, matched by id ignoring case, is copied over the catalog file;
            // any other item returns false.
            if (item.getId().equalsIgnoreCase("net.ralvomex.app.catalog")) {

                File catFile = new File(getCatalogFilename());

                FileUtils.copy(srcFile, catFile);
                handled = true;
            }
        } catch(IOException ex){
            this.getLogger().error("Error processing content package file", ex);
        }
        finally {

            // The downloaded source file is deleted whether the copy succeeded, failed or was
            // skipped.
            srcFile.delete();
        }

        return handled;
    }


}
