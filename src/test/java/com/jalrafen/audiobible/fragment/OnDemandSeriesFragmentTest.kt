/*
 * Robolectric tests of the series screen. Each test reloads the example catalog, installs a store
 * that answers unpaid unless the test replaces it, opens series through AppStart and reads the
 * screen as text. Purchases are checked through the SKUs the store was asked for. Playback is
 * checked through the Intent the screen starts once a local exchange server answers, and that
 * server is stopped after each test.
 */
package com.jalrafen.audiobible.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import appstore.TestStore

import com.jalrafen.audiobible.AppStart.Companion.open
import com.jalrafen.audiobible.AppStart.Companion.screen
import com.jalrafen.audiobible.R
import com.jalrafen.audiobible.activity.MediaPlayerActivity
import com.jalrafen.audiobible.activity.OnDemandSeriesActivity
import com.jalrafen.audiobible.activity.TvVideoPlaybackActivity
import com.jalrafen.audiobible.data.ondemand.OnDemandCatalog
import com.jalrafen.audiobible.data.parser.item.MediaItem
import com.jalrafen.audiobible.network.PAAManager
import com.sun.net.httpserver.HttpServer

import exchange.ExchangeServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class OnDemandSeriesFragmentTest {

    private lateinit var store: TestStore
    /**
     * Only the playback tests start a server; otherwise it stays null and tearDown skips the stop.
     */
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        // Reloading for each test undoes purchases an earlier test recorded on the shared catalog
        // object.
        OnDemandCatalog.load(File("examples/catalog.json").readText())
        store = TestStore.install(paid = false)
    }

    @After
    fun tearDown() {
        server?.stop(0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(activity: OnDemandSeriesActivity, row: Int) {
        activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
    }

    private fun click(activity: OnDemandSeriesActivity, button: Int) {
        activity.findViewById<Button>(button).performClick()
        idle()
    }

    /** Taps the row, then waits up to three seconds for the exchange to start an activity. */
    private fun startedByTap(activity: OnDemandSeriesActivity, row: Int): Intent? {
        tap(activity, row)
        // The exchange runs on its own thread, so the main looper is drained and checked 30 times,
        // 100 ms apart, before the helper gives up with null.
        repeat(30) {
            idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    private fun flag(name: String) = Bundle().apply { putBoolean(name, true) }

    @Test
    fun showsSeriesWithOffersAndEpisodes() {
        val activity = open(1)
        // Creation carries a date, summary, captions mark and price, The Flood shows only a price,
        // and Babel shows neither, which matches the tap tests below.
        assertEquals(
            "Genesis\nThe book of beginnings, read aloud.\nRentals must be finished within 48 hours of starting.\n" +
                "Buy $9.99\nRent $4.99\nCreation\n3/1/24\nChapters 1 and 2.\n[captions]\n$1.99\nThe Flood\n$1.99\nBabel\n",
            screen(activity)
        )
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.image_view).visibility)
        assertEquals(View.GONE, open(2).findViewById<View>(R.id.image_view).visibility)
        assertFalse(screen(open(1, flag(OnDemandSeriesFragment.HIDE_PRICES))).contains("$1.99"))
        // An id that is missing from the catalog gives an empty screen rather than a crash.
        assertEquals("", screen(open(99)))
    }

    @Test
    fun rentalNoticeFollowsTheRental() {
        // Series 1 started an hour ago with 48 hours. Series 2 started 49 hours ago, so it is
        // over. Series 3 must start within the hour. Series 4's watch-by date passed an hour ago.
        val hour = 3_600_000L
        val now = System.currentTimeMillis()
        OnDemandCatalog.load(
            """[{"id": 1, "name": "Ruth", "isRented": true, "rentalStartedMS": ${now - hour}, "rentalWatchPeriodHours": 48},
                {"id": 2, "name": "Job", "isRented": true, "rentalStartedMS": ${now - 49 * hour}, "rentalWatchPeriodHours": 48},
                {"id": 3, "name": "Esther", "isRented": true, "rentalWatchByDate": ${now + hour}, "rentalWatchPeriodHours": 48},
                {"id": 4, "name": "Jonah", "isRented": true, "rentalWatchByDate": ${now - hour}}]"""
        )
        // A started rental shows its finish date, the start plus 48 hours, which is now plus 47
        // hours. Expired rentals show no notice at all.
        assertEquals("Ruth\nFinish watching rental by ${Date(now + 47 * hour)}\n", screen(open(1)))
        assertEquals("Job\n", screen(open(2)))
        assertEquals("Esther\nStart rental by ${Date(now + hour)}, finish within 48 hours\n", screen(open(3)))
        assertEquals("Jonah\n", screen(open(4)))
    }

    @Test
    fun unpaidBuyAndRentAskTheStoreAndChangeNothing() {
        val activity = open(1)
        val before = screen(activity)
        click(activity, R.id.buy_button)
        click(activity, R.id.rent_button)
        // The unpaid store is still asked, in tap order, for the series' purchase SKU and then its
        // rental SKU.
        assertEquals(listOf("genesis.buy", "genesis.rent"), store.asked)
        assertEquals(before, screen(activity))
    }

    @Test
    fun paidBuyOwnsTheSeriesAndReloads() {
        store = TestStore.install(paid = true)
        val activity = open(1)
        click(activity, R.id.buy_button)
        // requestPurchase recorded the purchase on the catalog's series object, and the broadcast
        // made the screen reload without the Buy offer.
        assertTrue(OnDemandCatalog.getSeries(1)!!.isOwned)
        assertFalse(screen(activity).contains("Buy"))
        // Reloading must not add a second spacing decoration to the list.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_view).itemDecorationCount)
    }

    @Test
    fun episodeWithBothPricesOffersAChoice() {
        // Creation has both a purchase and a rental price, so a tap opens a choice list rather
        // than asking the store.
        tap(open(1), 0)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("Buy $1.99", "Rent $0.99"), (0 until list.count).map { list.adapter.getItem(it).toString() })
        // Picking position 1, the rent entry, asks the store for the episode's rental SKU only.
        list.performItemClick(null, 1, 1)
        idle()
        assertEquals(listOf("creation.rent"), store.asked)
    }

    @Test
    fun episodeWithOnePriceAsksAtOnceAndWithNoneDoesNothing() {
        val activity = open(1)
        // The Flood has one price and asks at once; Babel has none and asks nothing.
        tap(activity, 1)
        tap(activity, 2)
        assertEquals(listOf("flood.buy"), store.asked)
    }

    @Test
    fun ownedEpisodesPlayTheExchangedUrl() {
        // Owned episodes go through the URL exchange, so the local server must be answering.
        server = ExchangeServer.start(ExchangeServer.DEFAULT_PORT)
        val audio = startedByTap(open(3), 0)!!
        assertEquals(MediaPlayerActivity::class.java.name, audio.component!!.className)
        assertEquals("Psalms", audio.getStringExtra("mediaTitle"))
        assertEquals("Psalms-Psalm 23-31", audio.getStringExtra("startTimeKey"))
        // The exchanged URL carries this install's DeviceID, the same value PAAManager keeps for
        // the install.
        assertEquals("http://localhost:8766/psalm23.mp3?DeviceID=${PAAManager.getInstallId()}", audio.getStringExtra("audioURL"))
        assertEquals("http://localhost:8766/psalms.png", audio.getStringExtra("placeHolderImageURL"))
        assertEquals("http://localhost:8766/psalm23.vtt", audio.getStringExtra("captionsFileURL"))
        // Series 2 plays as video, so the URL goes in videoURL and audioURL stays unset.
        val video = startedByTap(open(2), 0)!!
        assertTrue(video.getStringExtra("videoURL")!!.startsWith("http://localhost:8766/bush.mp4?DeviceID="))
        assertNull(video.getStringExtra("audioURL"))
    }

    @Test
    @Config(qualifiers = "television")
    fun televisionPlaysAVideoSeriesWithAMediaItem() {
        server = ExchangeServer.start(ExchangeServer.DEFAULT_PORT)
        val intent = startedByTap(open(2), 0)!!
        assertEquals(TvVideoPlaybackActivity::class.java.name, intent.component!!.className)
        val item = intent.getSerializableExtra("mediaItem") as MediaItem
        assertEquals("The Burning Bush", item.name)
        assertTrue(item.url.startsWith("http://localhost:8766/bush.mp4?DeviceID="))
        assertEquals("http://localhost:8766/bush.vtt", item.subtitleFileUrl)
    }

    @Test
    fun linkToParentSeriesOpensTheEpisodesSeries() {
        // With the link flag, a tap opens the episode's parent series, here 2, in a new series
        // activity and never asks the store.
        val activity = open(1, flag(OnDemandSeriesFragment.LINK_EPISODES_TO_PARENT_SERIES))
        tap(activity, 1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(OnDemandSeriesActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra(OnDemandSeriesFragment.ON_DEMAND_SERIES_ID, -1))
        assertTrue(store.asked.isEmpty())
    }

    @Test
    fun serverDownStartsNothing() {
        // With no exchange server, the exchange answers null and nothing starts within the three
        // seconds.
        assertNull(startedByTap(open(3), 0))
    }
}
