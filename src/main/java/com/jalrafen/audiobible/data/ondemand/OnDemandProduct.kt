package com.jalrafen.audiobible.data.ondemand

import org.json.JSONObject

import java.net.URL
import java.util.Date

/**
 * What series and episodes share as products of the store: the type that
 * BillingManager.requestPurchase takes.
 */
abstract class OnDemandProduct(json: JSONObject) {

    val name: String = json.getString("name")
    val description: String? = json.optString("description", null)
    val isFree = json.optBoolean("isFree")
    var isOwned = json.optBoolean("isOwned")
        private set
    var isRented = json.optBoolean("isRented")
        private set
    val purchasePrice: String? = json.optString("purchasePrice", null)
    val purchaseSku: String? = json.optString("purchaseSku", null)
    val rentalPrice: String? = json.optString("rentalPrice", null)
    val rentalSku: String? = json.optString("rentalSku", null)

    /**
     * Records what the store answered paid: the purchase SKU makes the product owned, the rental
     * SKU rented.
     */
    fun recordPurchase(sku: String?) {
        if (sku == null) {
            return
        }
        if (sku == purchaseSku) {
            isOwned = true
        } else if (sku == rentalSku) {
            isRented = true
        }
    }
}

internal fun JSONObject.optUrl(name: String): URL? = optString(name, null)?.let { URL(it) }

/** Dates are milliseconds since the epoch. */
internal fun JSONObject.optDate(name: String): Date? = if (has(name)) Date(getLong(name)) else null
