package com.jalrafen.audiobible.data.ondemand

import org.json.JSONObject

/**
 * An episode belongs to the series that lists it, unless the catalog names another parentSeriesId.
 */
class OnDemandEpisode(json: JSONObject, seriesId: Int) : OnDemandProduct(json) {

    val episodeId = json.getInt("episodeId")
    val parentSeriesId = json.optInt("parentSeriesId", seriesId)
    val pubDate = json.optDate("pubDate")
    val thumbnailUrl = json.optUrl("thumbnailUrl")
    val captionsUrl = json.optUrl("captionsUrl")
    val captionsEmbedded = json.optBoolean("captionsEmbedded")
    val mediaUrl = json.optUrl("mediaUrl")
}
