/*
 * Parses one catalog series on top of OnDemandProduct. It builds the series' episodes with this
 * series' id as their default parent, and works out rental expiry from the start time, the
 * watch-by date and the watch period.
 */
package com.jalrafen.audiobible.data.ondemand

import org.json.JSONObject

import java.util.Date

class OnDemandSeries(json: JSONObject) : OnDemandProduct(json) {

    val id = json.getInt("id")
    val bannerImageUrl = json.optUrl("bannerImageUrl")
    val standardImageUrl = json.optUrl("standardImageUrl")
    val audioOnly = json.optBoolean("audioOnly")
    val isLive = json.optBoolean("isLive")
    val rentalStartedMS = json.optLong("rentalStartedMS")
    val rentalWatchByDate = json.optDate("rentalWatchByDate")
    val rentalWatchPeriodHours = json.optInt("rentalWatchPeriodHours")
    val episodes: List<OnDemandEpisode> = json.optJSONArray("episodes")?.let { array ->
        (0 until array.length()).map { OnDemandEpisode(array.getJSONObject(it), id) }
    } ?: emptyList()

    /**
     * Before the rental starts it expires after the watch-by date; once started, after the watch
     * period.
     */
    val isRentalExpired: Boolean
        get() {
            // Example: a rental started one hour ago with 48 hours has a deadline 47 hours ahead.
            // With no start and no watch-by date there is no deadline, so the rental never
            // expires.
            val deadline = if (rentalStartedMS > 0) getRentalFinishDate() else rentalWatchByDate
            return deadline != null && deadline.time < System.currentTimeMillis()
        }

    val hasPurchasedEpisodes: Boolean
        get() = episodes.any { it.isOwned }

    /**
     * The Long constant keeps the hours product from overflowing Int.
     */
    fun getRentalFinishDate() = Date(rentalStartedMS + rentalWatchPeriodHours * 3_600_000L)
}
