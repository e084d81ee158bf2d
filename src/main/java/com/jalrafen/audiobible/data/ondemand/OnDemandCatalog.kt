package com.jalrafen.audiobible.data.ondemand

import android.os.Handler
import android.os.Looper

import com.jalrafen.audiobible.R
import com.jalrafen.audiobible.app.BibleApplication
import com.jalrafen.audiobible.login.LoginManagerHelper
import com.jalrafen.audiobible.manager.Managers

import org.json.JSONArray
import org.json.JSONObject

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlin.concurrent.thread

object OnDemandCatalog {

    private var series = emptyMap<Int, OnDemandSeries>()

    /**
     * The catalog is a JSON array of series, each with its array of episodes.
     */
    fun load(json: String) {
        val array = JSONArray(json)
        series = (0 until array.length()).map { OnDemandSeries(array.getJSONObject(it)) }.associateBy { it.id }
    }

    fun getSeries(id: Int): OnDemandSeries? = series[id]

    /**
     * Asks the app's server, off the main thread, to exchange the episode's media URL for a
     * playable one. Calls back on the main thread with that URL, or with null when the answer has
     * none or the server can't be reached.
     */
    fun exchangeUrl(episode: OnDemandEpisode, callback: (URL?) -> Unit) {

        val params = Managers.get(LoginManagerHelper::class.java).defaultParameters
        params.putOpt("URL", episode.mediaUrl?.toString())
        val body = params.keys().asSequence().joinToString("&") {
            "$it=${URLEncoder.encode(params.getString(it), "UTF-8")}"
        }
        val server = BibleApplication.getContext().getString(R.string.exchange_server_url)

        thread {
            val exchanged = try {
                val connection = URL(server).openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray()) }
                val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                answer.optString("URL", null)?.let { URL(it) }
            } catch (ex: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { callback(exchanged) }
        }
    }
}
