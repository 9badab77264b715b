package lt.meldadex.playbilling

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.util.concurrent.ConcurrentHashMap

/**
 * Expo module around the Google Play Billing client for subscriptions.
 *
 * `launchBillingFlow` opens the Google Play UI; the outcome of a purchase is
 * reported through the `onPurchase` event, and owned purchases are read back
 * with `queryPurchasesAsync`.
 */
class PlayBillingModule : Module(), PurchasesUpdatedListener {

    private var client: BillingClient? = null

    /**
     * The product details the `products()` calls returned, so `buy()` can
     * hand the billing client the matching offer.
     */
    private val details = ConcurrentHashMap<String, ProductDetails>()

    /**
     * Callbacks waiting for the connection to the Google Play app to open.
     */
    private val waiting = mutableListOf<(BillingResult) -> Unit>()

    override fun definition(): ModuleDefinitionData = ModuleDefinition {
        Name("PlayBilling")

        // Purchase updates are emitted as events rather than answered to a call.
        Events("onPurchase")

        OnCreate {
            appContext.reactContext?.let { context ->
                client = BillingClient.newBuilder(context)
                    .setListener(this@PlayBillingModule)
                    .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build(),
                    )
                    .enableAutoServiceReconnection()
                    .build()
            }
        }

        OnDestroy {
            // Pending connect callbacks are not answered here.
            client?.endConnection()
        }

        AsyncFunction("products") { ids: List<String>, promise: Promise ->
            connect(promise) { play ->
                val params = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        ids.map {
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(it)
                                // every product is queried as a subscription
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                        },
                    )
                    .build()
                play.queryProductDetailsAsync(params) { outcome, found ->
                    if (outcome.responseCode != BillingClient.BillingResponseCode.OK) {
                        promise.reject(failure(outcome.responseCode))
                        return@queryProductDetailsAsync
                    }
                    // Products without a subscription offer or without pricing phases are left
                    // out, so the result can be shorter than ids. Their details are still cached
                    // for buy().
                    val priced = found.productDetailsList.mapNotNull { product ->
                        details[product.productId] = product
                        val offer = baseOffer(product) ?: return@mapNotNull null
                        // The LAST phase is what the subscription costs once the
                        // introductory price runs out.
                        val phase = offer.pricingPhases.pricingPhaseList.lastOrNull()
                            ?: return@mapNotNull null
                        mapOf(
                            "productId" to product.productId,
                            "price" to phase.formattedPrice,
                            "period" to phase.billingPeriod,
                            "currency" to phase.priceCurrencyCode,
                            "micros" to phase.priceAmountMicros.toDouble(),
                        )
                    }
                    promise.resolve(priced)
                }
            }
        }

        AsyncFunction("buy") { productId: String, accountTag: String, promise: Promise ->
            // The server's account tag is attached to the purchase as its
            // obfuscated account id.
            if (accountTag.isEmpty() || accountTag.length > 64) {
                promise.reject(CodedException("ERR_ACCOUNT", "The purchase needs the server's account tag", null))
                return@AsyncFunction
            }
            // Only products loaded by an earlier products() call can be bought, and a later
            // load of the same id replaces the entry.
            val product = details[productId]
            val offer = product?.let(::baseOffer)
            if (product == null || offer == null) {
                promise.reject(CodedException("ERR_PRODUCT", "Load the products before buying", null))
                return@AsyncFunction
            }
            // The activity is taken before connecting, so the flow opens on the screen that was
            // current when buy() was called.
            val activity = appContext.currentActivity
                ?: return@AsyncFunction promise.reject(CodedException("ERR_ACTIVITY", "No screen to show Google Play on", null))
            connect(promise) { play ->
                val params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .setOfferToken(offer.offerToken)
                                .build(),
                        ),
                    )
                    .setObfuscatedAccountId(accountTag)
                    .build()
                // Play Billing requires launchBillingFlow on the UI thread, while the connect
                // continuation may run on another thread.
                activity.runOnUiThread {
                    val result = play.launchBillingFlow(activity, params)
                    // OK means "the UI is up", not "you paid" — the verdict
                    // comes from onPurchasesUpdated.
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        promise.resolve(null)
                    } else {
                        promise.reject(failure(result.responseCode))
                    }
                }
            }
        }

        AsyncFunction("purchases") { promise: Promise ->
            connect(promise) { play ->
                // Only subscriptions are queried.
                val params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
                play.queryPurchasesAsync(params) { outcome, bought ->
                    if (outcome.responseCode != BillingClient.BillingResponseCode.OK) {
                        promise.reject(failure(outcome.responseCode))
                        return@queryPurchasesAsync
                    }
                    promise.resolve(bought.map(::describe))
                }
            }
        }
    }

    // ---- live purchases -----------------------------------------------------

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Anything other than a successful update that carries purchases is
        // reported as a single outcome event with the response code.
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases.isNullOrEmpty()) {
            // Reaching here with OK means the update carried no purchases, and that is reported as
            // "failed".
            val outcome = when (result.responseCode) {
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "owned"
                BillingClient.BillingResponseCode.USER_CANCELED -> "cancelled"
                else -> "failed"
            }
            sendEvent(
                "onPurchase",
                mapOf(
                    "outcome" to outcome,
                    "code" to result.responseCode,
                ),
            )
            return
        }
        // One event is sent per purchase, so a single update can produce several onPurchase
        // events.
        purchases.forEach { sendEvent("onPurchase", describe(it)) }
    }

    private fun describe(purchase: Purchase): Map<String, Any> = mapOf(
        // PENDING is reported on its own, neither as purchased nor as failed.
        "outcome" to when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> "purchased"
            Purchase.PurchaseState.PENDING -> "pending"
            else -> "failed"
        },
        "purchaseToken" to purchase.purchaseToken,
        "productId" to purchase.products.firstOrNull().orEmpty(),
        "acknowledged" to purchase.isAcknowledged,
        "autoRenewing" to purchase.isAutoRenewing,
    )

    // ---- connection ---------------------------------------------------------

    /**
     * Prefers the base plan (the offer WITHOUT an id), otherwise the first
     * offer of the product.
     */
    private fun baseOffer(details: ProductDetails): ProductDetails.SubscriptionOfferDetails? =
        details.subscriptionOfferDetails?.firstOrNull { it.offerId == null }
            ?: details.subscriptionOfferDetails?.firstOrNull()

    private fun connect(promise: Promise, then: (BillingClient) -> Unit) {
        // The client stays null when there was no React context at creation, so every call ends in
        // ERR_UNAVAILABLE.
        val play = client
            ?: return promise.reject(CodedException("ERR_UNAVAILABLE", "Google Play billing is not available", null))
        // A client that is already connected skips the queue entirely.
        if (play.isReady) {
            then(play)
            return
        }
        // Only the first waiter opens the connection; every call that arrives
        // while it is opening joins the queue and is answered from the same
        // connection attempt.
        val opening = synchronized(waiting) {
            // The callback captures this call's promise and continuation, so each queued caller is
            // answered on its own, whether the shared attempt succeeds or fails.
            waiting.add { outcome ->
                if (outcome.responseCode == BillingClient.BillingResponseCode.OK) {
                    then(play)
                } else {
                    promise.reject(failure(outcome.responseCode))
                }
            }
            // A size of one means the list was empty before this add, so exactly one caller per
            // attempt goes on to open the connection; later callers only queue.
            waiting.size == 1
        }
        if (!opening) return
        play.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) = answer(result)
            override fun onBillingServiceDisconnected() {
                // A disconnect before setup finishes rejects everyone queued with
                // SERVICE_DISCONNECTED. A disconnect later finds the list empty and does nothing.
                answer(
                    BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                        .build(),
                )
            }
        })
    }

    private fun answer(result: BillingResult) {
        // The list is copied and cleared under the lock, and the callbacks run outside it. A
        // callback that calls connect again therefore finds an empty list and starts a fresh
        // attempt instead of joining the finished one.
        val callbacks = synchronized(waiting) {
            waiting.toList().also { waiting.clear() }
        }
        callbacks.forEach { it(result) }
    }

    /**
     * The raw response code is embedded in the error code: a code of 3 gives ERR_PLAY_3.
     */
    private fun failure(code: Int): CodedException = CodedException(
        "ERR_PLAY_$code",
        "Google Play answered $code",
        null,
    )
}
