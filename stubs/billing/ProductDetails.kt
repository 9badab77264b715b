// Stands in for Google Play Billing and the Play Store app: what the store sells and what the user owns.
package com.android.billingclient.api

class ProductDetails(
    val productId: String,
    val productType: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    /** An offer of a subscription; [offerId] is null for the base plan. */
    class SubscriptionOfferDetails(val offerId: String?, val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(
        val formattedPrice: String,
        val billingPeriod: String,
        val priceCurrencyCode: String,
        val priceAmountMicros: Long,
    )
}

class QueryProductDetailsResult(val productDetailsList: List<ProductDetails>)

class Purchase(
    val purchaseState: Int,
    val purchaseToken: String,
    val products: List<String>,
    val isAcknowledged: Boolean,
    val isAutoRenewing: Boolean,
) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}
