/*
 * Robolectric tests of AveMariaResourceProvider: which content list entries it keeps, and what it
 * does with a downloaded item. It keeps only the catalog and deletes each downloaded source file.
 */
package com.jalrafen.resourcelib

import com.jalrafen.fscommon.AppContent.InvalidAppContentItemException

import net.ralvomex.app.resources.AveMariaResourceProvider
import net.ralvomex.app.resources.AveResourceContentItem

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.io.File

@RunWith(RobolectricTestRunner::class)
class AveMariaResourceProviderTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun item(json: String) = AveResourceContentItem(JSONObject(json))

    @Test
    fun contentListKeepsTheCatalogEntryAlone() {
        // The content list is read from a local file, named through the system property the
        // provider looks up.
        System.setProperty(StandardResourceProvider.CONTENT_LIST_URL, File("examples/content.json").toURI().toString())
        val provider = AveMariaResourceProvider()
        provider.updateAppContentList()
        // Of the example list, only the catalog entry is kept, as an AveResourceContentItem.
        assertEquals(listOf("net.ralvomex.app.catalog"), provider.appContentList.map { it.id })
        assertTrue(provider.appContentList[0] is AveResourceContentItem)
        // An item with a type but no id is rejected when it is constructed.
        assertThrows(InvalidAppContentItemException::class.java) { item("""{"type": "application/fs.catalog"}""") }
    }

    @Test
    fun downloadedCatalogIsKeptAndEverySourceDeleted() {
        System.setProperty(StandardResourceProvider.BASE_FOLDER, folder.root.path)
        val provider = AveMariaResourceProvider()
        val catalog = folder.newFile().apply { writeText("[]") }
        // The id is matched ignoring case: the upper-case catalog id is accepted, and its content
        // ends up in catalogFilename.
        assertTrue(provider.handleDownloadedAppItem(item("""{"id": "NET.RALVOMEX.APP.CATALOG"}"""), catalog.path))
        assertEquals("[]", File(provider.catalogFilename).readText())
        assertFalse(catalog.exists())
        val other = folder.newFile()
        // Any other id is refused, yet its downloaded file is still deleted.
        assertFalse(provider.handleDownloadedAppItem(item("""{"id": "net.ralvomex.app.banner"}"""), other.path))
        assertFalse(other.exists())
    }
}
