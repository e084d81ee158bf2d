/*
 * Shows one on-demand series looked up from OnDemandCatalog by an id passed in the fragment
 * arguments, with its banner, text, rental notice, buy and rent buttons and a list of episodes.
 * loadSeries fills all of these and builds the episode adapter. It runs once after the view is
 * created, and again whenever a local broadcast reports a purchase or a restore of all products,
 * so the screen picks up the new ownership state. Tapping an episode does one of three things: it
 * opens the parent series, it plays the episode after OnDemandCatalog exchanges its URL, or it
 * starts a purchase or rental through BillingManager.
 */
package com.jalrafen.audiobible.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.jalrafen.audiobible.R
import com.jalrafen.audiobible.activity.MediaPlayerActivity
import com.jalrafen.audiobible.activity.OnDemandSeriesActivity
import com.jalrafen.audiobible.activity.TvAudioPlaybackActivity
import com.jalrafen.audiobible.activity.TvVideoPlaybackActivity
import com.jalrafen.audiobible.data.billing.BillingManager
import com.jalrafen.audiobible.data.ondemand.OnDemandCatalog
import com.jalrafen.audiobible.data.ondemand.OnDemandEpisode
import com.jalrafen.audiobible.data.ondemand.OnDemandSeries
import com.jalrafen.audiobible.data.parser.item.MediaItem
import com.jalrafen.audiobible.util.DeviceUtils
import com.jalrafen.audiobible.util.LanguageUtils
import com.jalrafen.audiobible.widget.FSImageView
import com.jalrafen.audiobible.widget.ItemSpacingDecoration

import java.text.DateFormat
import java.util.TimeZone

import splitties.alertdialog.appcompat.alertDialog
import splitties.alertdialog.appcompat.message

class OnDemandSeriesFragment : Fragment() {

    companion object {
        /**
         * Argument and extra keys. The same series id key is put into the intent that opens the
         * parent series, so both screens share it.
         */
        const val ON_DEMAND_SERIES_ID = "ondemandSeriesId"
        const val HIDE_PRICES = "hidePrices"
        const val LINK_EPISODES_TO_PARENT_SERIES = "linkToParentSeries"
    }

    /**
     * Stays null when the arguments are missing or the catalog has no series for the id. In that
     * case no receiver is registered and the view keeps its inflated defaults.
     */
    private var series: OnDemandSeries? = null
    private var hidePrices = false
    private var linkToParentSeries = false

    private lateinit var localBroadcastManager: LocalBroadcastManager
    /**
     * Ignores the intent's content and only reloads, so either of the two registered notifications
     * triggers the same full refresh.
     */
    private val localBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loadSeries()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(R.layout.fragment_on_demand_series, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        arguments?.let {

            // An absent id defaults to -1 and is passed to the catalog lookup as is.
            val seriesId = it.getInt(ON_DEMAND_SERIES_ID, -1)

            series = OnDemandCatalog.getSeries(seriesId)

            if (series != null) {

                hidePrices = it.getBoolean(HIDE_PRICES, false)
                linkToParentSeries = it.getBoolean(LINK_EPISODES_TO_PARENT_SERIES, false)

                // Set up to receive notifications about a completed purchase or a restore of all products.
                // When one of those notifications is received, we just reload the series information.
                localBroadcastManager = LocalBroadcastManager.getInstance(requireContext())
                // One receiver is registered under two filters, and the single unregister call in
                // onDestroyView removes both registrations.
                localBroadcastManager.registerReceiver(
                    localBroadcastReceiver,
                    IntentFilter("BillingProductPurchasedNotification")
                )
                localBroadcastManager.registerReceiver(
                    localBroadcastReceiver,
                    IntentFilter("BillingAllProductsRestoredNotification")
                )

                // Loads only after the receivers are registered, so a notification arriving later
                // will still refresh the screen.
                loadSeries()
            }
        }
    }

    /**
     * Unregisters with the view, because loadSeries calls requireView and would fail if a
     * broadcast arrived after the view was gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The receiver is only registered when a series was found.
        if (::localBroadcastManager.isInitialized) {
            localBroadcastManager.unregisterReceiver(localBroadcastReceiver)
        }
    }

    /**
     * Rebuilds every part of the screen from the current series state. It can run several times on
     * the same view, so each branch sets visibility explicitly, and the spacing decoration is
     * guarded against being added twice.
     */
    private fun loadSeries() {

        series?.let { series ->

            val imageView = requireView().findViewById<FSImageView>(R.id.image_view)
            if (series.bannerImageUrl != null) {
                imageView.setImageURL(series.bannerImageUrl.toString())
            } else {
                imageView.visibility = View.GONE
            }

            val titleTextView = requireView().findViewById<TextView>(R.id.title_text_view)
            titleTextView.text = series.name

            val descriptionTextView = requireView().findViewById<TextView>(R.id.description_text_view)
            if (!series.description.isNullOrEmpty()) {
                descriptionTextView.text = series.description
            } else {
                descriptionTextView.visibility = View.GONE
            }

            // Get a reference to the textview where information about rentals will be displayed,
            // but by default don't make it visible.
            val rentalInfoTextView = requireView().findViewById<TextView>(R.id.rental_info_text_view)
            // A rental counts only while it is unexpired. A positive rentalStartedMS means
            // playback has begun, so the finish date is shown; otherwise the notice shows the
            // start-by date and the watch window in hours.
            if (series.isRented && !series.isRentalExpired) {
                rentalInfoTextView.visibility = View.VISIBLE
                if (series.rentalStartedMS > 0) {
                    rentalInfoTextView.text =
                        "Finish watching rental by ${series.getRentalFinishDate()}"
                } else {
                    rentalInfoTextView.text =
                        "Start rental by ${series.rentalWatchByDate}, finish within ${series.rentalWatchPeriodHours} hours"
                }
            } else {
                rentalInfoTextView.visibility = View.GONE
            }

            val buttonContainerView = requireView().findViewById<View>(R.id.buttons_container)
            val rentButton = buttonContainerView.findViewById<Button>(R.id.rent_button)
            val buyButton = buttonContainerView.findViewById<Button>(R.id.buy_button)
            // Owning even one episode hides both the series buy and rent buttons, as do free,
            // owned or rented series.
            if (series.isFree || series.isOwned || series.isRented || series.hasPurchasedEpisodes) {
                buttonContainerView.visibility = View.GONE
            } else {
                if (!series.purchasePrice.isNullOrEmpty()) {
                    buyButton.text = "${getString(R.string.buy_string)} ${series.purchasePrice}"
                    buyButton.setOnClickListener {
                        purchaseSeries(series)
                    }
                } else {
                    buyButton.visibility = View.GONE
                }
                // This branch is reached only when the series is not rented, so the earlier block
                // has hidden the rental text view. Here it is reused to show the generic rental
                // notice, formatted with the watch period in hours.
                if (!series.rentalPrice.isNullOrEmpty()) {
                    rentalInfoTextView.text = String.format(
                        getString(R.string.on_demand_rental_notice),
                        series.rentalWatchPeriodHours
                    )
                    rentalInfoTextView.visibility = View.VISIBLE
                    rentButton.text = "${getString(R.string.rent_string)} ${series.rentalPrice}"
                    rentButton.setOnClickListener {
                        rentSeries(series)
                    }
                } else {
                    rentButton.visibility = View.GONE
                }
            }

            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
            val interItemSpacing = resources.getDimensionPixelSize(R.dimen.on_demand_item_spacing)
            val bottomSpacing = resources.getDimensionPixelSize(R.dimen.on_demand_item_end_spacing)
            // Reloads reuse the same RecyclerView, so the decoration is added only when none
            // exists, which keeps the spacing from stacking on each refresh.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(
                    ItemSpacingDecoration(
                        spacingStart = 0,
                        spacingInBetween = interItemSpacing,
                        spacingEnd = bottomSpacing
                    )
                )
            }
            // A fresh adapter is made on every reload. It captures the current series, so click
            // decisions reflect the latest ownership flags.
            recyclerView.adapter = EpisodesAdapter(
                context = requireContext(),
                seriesOwned = series.isFree || series.isOwned || series.isRented,
                episodes = series.episodes,
                hidePrices = hidePrices,
                onClick = { episode ->
                    if (linkToParentSeries) {
                        // When linking to the parent is enabled, this path is taken even for
                        // episodes the user already owns, and no playback or billing decision is
                        // made here.
                        showParentSeries(episode)
                    } else {
                        // An episode is playable when either the series or the episode itself is
                        // free, owned or rented. Only episodes failing both checks reach the
                        // billing choices.
                        if (series.isFree || series.isOwned || series.isRented ||
                            episode.isFree || episode.isOwned || episode.isRented
                        ) {
                            showEpisode(episode)
                        } else {
                            // If an episode has both a purchase price and a rental price then we
                            // show the action sheet that allows the user to make a selection.
                            if (!episode.purchasePrice.isNullOrEmpty() && !episode.rentalPrice.isNullOrEmpty()) {
                                // Uses the nullable context, so a tap after the fragment is
                                // detached shows no dialog.
                                context?.let {
                                    val items =
                                        arrayOf("${getString(R.string.buy_string)} ${episode.purchasePrice}",
                                                "${getString(R.string.rent_string)} ${episode.rentalPrice}")
                                    it.alertDialog {
                                        message = episode.name
                                        // The index matches the order of the items array, where 0
                                        // is buy and 1 is rent.
                                        setItems(items) { _, index ->
                                            if (index == 0) {
                                                purchaseEpisode(episode)
                                            } else if (index == 1) {
                                                rentEpisode(episode)
                                            }
                                        }
                                    }.show()
                                }
                            } else {
                                // With only one price set, that action starts directly without
                                // asking. With neither price set, the tap does nothing.
                                if (!episode.purchasePrice.isNullOrEmpty()) {
                                    purchaseEpisode(episode)
                                } else if (!episode.rentalPrice.isNullOrEmpty()) {
                                    rentEpisode(episode)
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Opens a new series screen for the episode's parent id under the same id key. Other arguments
     * such as the hide-prices flag are not passed on.
     */
    private fun showParentSeries(episode: OnDemandEpisode) {
        val parentActivityIntent =
            Intent(requireContext(), OnDemandSeriesActivity::class.java)
        parentActivityIntent.putExtra(
            ON_DEMAND_SERIES_ID,
            episode.parentSeriesId
        )
        startActivity(parentActivityIntent)
    }

    private fun showEpisode(episode: OnDemandEpisode) {

        // Playback needs the exchanged URL. If the exchange yields null, nothing happens and the
        // user gets no message.
        OnDemandCatalog.exchangeUrl(episode) { exchangedUrl ->

            exchangedUrl?.let { exchangedUrl ->

                if (DeviceUtils.isTv()) {

                    val mediaItem = MediaItem().apply {
                        name = episode.name
                        summary = episode.description
                        url = exchangedUrl.toString()
                        subtitleFileUrl = episode.captionsUrl?.toString()
                    }

                    // Non-null here because showEpisode is reached only from the adapter that
                    // loadSeries builds inside its null check on series.
                    val series = series!!

                    // The audio-only flag chooses between the TV audio and video players. Rental
                    // SKU and resume key are attached under the same conditions as on the phone
                    // path.
                    val playbackIntent = if (series.audioOnly) {
                        Intent(requireContext(), TvAudioPlaybackActivity::class.java)
                    } else {
                        Intent(requireContext(), TvVideoPlaybackActivity::class.java)
                    }
                    if (series.isRented) {
                        playbackIntent.putExtra("rentalId", series.rentalSku)
                    }
                    if (!series.isLive) {
                        playbackIntent.putExtra("startTimeKey", getStartTimeKey(episode))
                    }
                    playbackIntent.putExtra("mediaItem", mediaItem)
                    startActivity(playbackIntent)

                } else {

                    val intent = Intent(requireContext(), MediaPlayerActivity::class.java)

                    val series = series!!
                    intent.putExtra("mediaTitle", series.name)

                    // Live series get no resume key, so the player receives no position to restore
                    // for them.
                    if (!series.isLive) {
                        intent.putExtra("startTimeKey", getStartTimeKey(episode))
                    }

                    if (series.audioOnly) {
                        intent.putExtra("audioURL", exchangedUrl.toString())
                        // An episode thumbnail is preferred; the series standard image is the
                        // fallback, and the extra is omitted when both are null.
                        val placeholderImageUrl = episode.thumbnailUrl ?: series.standardImageUrl
                        placeholderImageUrl?.let {
                            intent.putExtra("placeHolderImageURL", placeholderImageUrl.toString())
                        }
                    } else {
                        intent.putExtra("videoURL", exchangedUrl.toString())
                    }
                    if (series.isRented) {
                        intent.putExtra("rentalId", series.rentalSku)
                    }
                    episode.captionsUrl?.let {
                        intent.putExtra("captionsFileURL", it.toString())
                    }
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Builds the resume key from series name, episode name, and the publish date, or the episode
     * id when there is no date. For example, a series "Psalms" with an undated episode "Chapter 1"
     * and id 12 gives "Psalms-Chapter 1-12". Two episodes with the same names and date would share
     * a key.
     */
    private fun getStartTimeKey(episode: OnDemandEpisode): String {
        val pubDate = episode.pubDate
        if (pubDate != null) {
            return "${series!!.name}-${episode.name}-$pubDate"
        } else {
            return "${series!!.name}-${episode.name}-${episode.episodeId}"
        }
    }

    /**
     * The four request methods differ only in the product and SKU they pass. A completed request
     * is picked up by the broadcast receiver, which reloads the screen.
     */
    private fun purchaseEpisode(episode: OnDemandEpisode) {
        BillingManager.manager().requestPurchase(
            productWrapper = episode,
            sku = episode.purchaseSku,
            activity = requireContext()
        )
    }

    private fun rentEpisode(episode: OnDemandEpisode) {
        BillingManager.manager().requestPurchase(
            productWrapper = episode,
            sku = episode.rentalSku,
            activity = requireContext()
        )
    }

    private fun purchaseSeries(series: OnDemandSeries) {
        BillingManager.manager().requestPurchase(
            productWrapper = series,
            sku = series.purchaseSku,
            activity = requireContext()
        )
    }

    private fun rentSeries(series: OnDemandSeries) {
        BillingManager.manager().requestPurchase(
            productWrapper = series,
            sku = series.rentalSku,
            activity = requireContext()
        )
    }

    /**
     * Binds one row per episode. The click callback is supplied by the fragment, so this adapter
     * only renders and forwards taps.
     */
    private class EpisodesAdapter(
        private val context: Context,
        private val seriesOwned: Boolean,
        private val episodes: List<OnDemandEpisode>,
        private val hidePrices: Boolean,
        private val onClick: (episode: OnDemandEpisode) -> Unit
    ) : RecyclerView.Adapter<EpisodeViewHolder>() {

        private val inflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
            val view = inflater.inflate(
                R.layout.on_demand_series_episode_item,
                parent,
                false
            )
            return EpisodeViewHolder(view)
        }

        override fun getItemCount(): Int = episodes.size

        /**
         * Every bind sets each view's visibility both ways, because recycled holders keep whatever
         * state the previous episode left.
         */
        override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {

            val episode = episodes[position]

            holder.imageView.setImageURL(
                episode.thumbnailUrl.toString(),
                R.drawable.on_demand_episode_placeholder
            )
            holder.titleView.text = episode.name
            // Uses INVISIBLE rather than GONE, so rows with and without captions keep the same
            // layout.
            holder.captionsIndicatorView.visibility =
                if (episode.captionsEmbedded || episode.captionsUrl != null) View.VISIBLE else View.INVISIBLE
            holder.descriptionView.text = buildDescription(episode)
            if (hidePrices) {
                holder.priceView.visibility = View.GONE
            } else {
                holder.priceView.visibility = View.VISIBLE
                // With prices shown, the purchase price is displayed even when the episode is
                // owned or has only a rental price.
                holder.priceView.text = episode.purchasePrice
            }
            holder.itemView.setOnClickListener {
                onClick(episode)
            }
        }

        /**
         * Puts the short locale-formatted publish date on its own line above the description. The
         * date is formatted in a fixed America/Chicago zone rather than the device zone, so every
         * user sees the same calendar day. The final trim removes the trailing newline when there
         * is a date but no description.
         */
        private fun buildDescription(episode: OnDemandEpisode): String {
            var description = ""
            episode.pubDate?.let {
                val dateFormat = DateFormat.getDateInstance(
                    DateFormat.SHORT,
                    LanguageUtils.getCurrentLocale(context)
                )
                dateFormat.timeZone = TimeZone.getTimeZone("America/Chicago")
                description = "${dateFormat.format(it)}\n"
            }
            episode.description?.let {
                description += it
            }
            return description.trim()
        }
    }

    /**
     * Looks up each row's child views once when the row is inflated, so binding does not repeat
     * findViewById calls.
     */
    private class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<FSImageView>(R.id.image_view)
        val titleView = itemView.findViewById<TextView>(R.id.title_text_view)
        val captionsIndicatorView = itemView.findViewById<ImageView>(R.id.captions_image_view)
        val descriptionView = itemView.findViewById<TextView>(R.id.description_text_view)
        val priceView = itemView.findViewById<TextView>(R.id.price_text_view)
    }
}
