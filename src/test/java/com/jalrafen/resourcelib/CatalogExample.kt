package com.jalrafen.resourcelib

import net.ralvomex.app.resources.AveMariaResourceProvider

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.io.File

/**
 * Does the resource library's part, which can't be had here; not a test. It makes the provider,
 * updates its content list from a list file, hands it a downloaded catalog and prints the result:
 * mvn -q test -Dtest=CatalogExample -Dsurefire.failIfNoSpecifiedTests=false -Dlist=FILE -Ddownload=FILE
 */
@RunWith(RobolectricTestRunner::class)
class CatalogExample {

    @Test
    fun run() {
        System.setProperty(StandardResourceProvider.CONTENT_LIST_URL, File(System.getProperty("list")).toURI().toString())
        val provider = AveMariaResourceProvider()
        provider.updateAppContentList()
        for (item in provider.appContentList) {
            println("entry: ${item.id} (${item.type})")
            // The provider deletes the file it is handed, as after a download, so it gets a copy.
            val download = File(System.getProperty("download")).copyTo(File.createTempFile("download", ".json"), true)
            println("handled: ${provider.handleDownloadedAppItem(item, download.path)}")
        }
        println("catalog: ${File(provider.catalogFilename).absolutePath}")
    }
}
