// Stands in for Google Play Billing and the Play Store app, neither of which is here: the client
// does the store's work on PlayStore, which answers unpaid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

/** The store: what it sells, what this user owns, and whether the user pays. */
object PlayStore {
    val catalog = mutableListOf<ProductDetails>()
    val owned = mutableListOf<Purchase>()
    var paid = false
}

class BillingResult(val responseCode: Int) {
    class Builder {
        private var code = BillingClient.BillingResponseCode.OK
        fun setResponseCode(code: Int) = apply { this.code = code }
        fun build() = BillingResult(code)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object ProductType {
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
    }

    class Builder {
        private lateinit var listener: PurchasesUpdatedListener
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        /**
         * Does nothing in this stub, whose connection never drops. The real option has the client
         * reconnect by itself.
         */
        fun enableAutoServiceReconnection() = this
        fun build() = BillingClient(listener)
    }

    companion object {
        fun newBuilder(context: Context) = Builder()
    }

    // Play answers on the main thread, after the call has returned.
    private val main = Handler(Looper.getMainLooper())

    var isReady = false
        private set

    /**
     * Here setup always finishes with OK and onBillingServiceDisconnected is never called. The
     * real client can fail to set up or lose its service.
     */
    fun startConnection(listener: BillingClientStateListener) {
        main.post {
            isReady = true
            listener.onBillingSetupFinished(result(BillingResponseCode.OK))
        }
    }

    fun endConnection() {
        isReady = false
    }

    /**
     * The listener runs before this returns, and isReady is not checked. The real client answers
     * asynchronously and gives SERVICE_DISCONNECTED when it is not connected.
     */
    fun queryProductDetailsAsync(
        params: QueryProductDetailsParams,
        listener: (BillingResult, QueryProductDetailsResult) -> Unit,
    ) {
        val found = PlayStore.catalog.filter { details ->
            params.productList.any { it.productId == details.productId && it.productType == details.productType }
        }
        listener(result(BillingResponseCode.OK), QueryProductDetailsResult(found))
    }

    /** OK means the purchase sheet is up; the user's answer reaches the PurchasesUpdatedListener. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val productId = params.productDetailsParamsList.first().productDetails.productId
        main.post {
            when {
                !PlayStore.paid -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
                PlayStore.owned.any { productId in it.products } ->
                    listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null)
                else -> {
                    val purchase = Purchase(
                        Purchase.PurchaseState.PURCHASED, UUID.randomUUID().toString(), listOf(productId),
                        isAcknowledged = false, isAutoRenewing = true,
                    )
                    PlayStore.owned += purchase
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase))
                }
            }
        }
        return result(BillingResponseCode.OK)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: (BillingResult, List<Purchase>) -> Unit) {
        val ofType = PlayStore.catalog.filter { it.productType == params.productType }.map { it.productId }
        listener(result(BillingResponseCode.OK), PlayStore.owned.filter { it.products.any(ofType::contains) })
    }

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
}
