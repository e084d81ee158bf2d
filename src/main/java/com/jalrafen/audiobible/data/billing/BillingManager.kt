package com.jalrafen.audiobible.data.billing

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import appstore.AppStore

import com.jalrafen.audiobible.data.ondemand.OnDemandProduct
import com.jalrafen.audiobible.manager.Managers

class BillingManager {

    companion object {
        const val PRODUCT_PURCHASED_NOTIFICATION = "BillingProductPurchasedNotification"

        @JvmStatic
        fun manager(): BillingManager = Managers.get(BillingManager::class.java)
    }

    val storeName: String
        get() = AppStore.get().name

    /**
     * Asks the store for the SKU. When it answers paid, the product records the purchase and the
     * screens that show it are told to reload; when it answers unpaid, nothing changes.
     */
    fun requestPurchase(productWrapper: OnDemandProduct, sku: String?, activity: Context) {
        if (AppStore.get().purchase(sku, activity)) {
            productWrapper.recordPurchase(sku)
            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(PRODUCT_PURCHASED_NOTIFICATION))
        }
    }
}
