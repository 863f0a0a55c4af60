// Stand-in for Google Play Billing (4.x shapes): results, products, purchases, parameter builders
// and listeners. No Purchase is ever created by the stand-in.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String = "")

/** A product as the store would describe it; the stand-in has no store, so price and periods are empty. */
class SkuDetails(val sku: String, val type: String) {
    val price = ""
    val freeTrialPeriod = ""
    val subscriptionPeriod = ""
}

class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

/**
 * Built here straight from its fields. The library's Purchase is built from the store's purchase
 * JSON and signature.
 */
class Purchase(val skus: ArrayList<String>, val purchaseState: Int, val isAcknowledged: Boolean, val purchaseToken: String) {
    object PurchaseState {
        /**
         * Only PURCHASED is defined here; the library also has UNSPECIFIED_STATE (0) and PENDING
         * (2).
         */
        const val PURCHASED = 1
    }
}

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = ""
        fun setSkusList(skus: List<String>) = apply { this.skus = ArrayList(skus) }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String?) {
    class Builder {
        private var purchaseToken: String? = null
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}
