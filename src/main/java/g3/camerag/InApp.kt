/*
 * Keeps a persisted VIP flag in Hawk and drives Google Play Billing to sell and verify one
 * subscription. Call init first: it builds the BillingClient with this object as its purchase
 * listener and connects. Once the connection is ready, the purchase check sets isVip from the
 * user's existing subscription purchases. launchBilling looks up product details and opens the
 * purchase screen. Its results come back through onPurchasesUpdated and handlePurchase, which
 * acknowledge new purchases and set isVip. The other billing methods need the client that init
 * creates and connects.
 */
package g3.camerag

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
class InApp : PurchasesUpdatedListener {
    companion object {
        const val TEST_PURCHASED = "android.test.purchased"
        const val SKU_SUBSCRIPTION = "subscription"
        const val KEY_SAVE_VIP = "KEY_SAVE_VIP"

        /**
         * Nothing is held in memory: each read goes to Hawk and returns false when the key is
         * absent, and each write stores the value and logs it.
         */
        var isVip: Boolean
            get() = Hawk.get(KEY_SAVE_VIP, false)
            set(value) {
                Hawk.put(KEY_SAVE_VIP, value)
                Log.d("InApp", "setVip = $value")
            }

        /**
         * On the JVM the property getter is already named isVip(), so this function needs another
         * JVM name to avoid a signature clash; Java callers see it as isVipNow().
         */
        @JvmName("isVipNow")
        fun isVip(): Boolean = isVip
    }

    private val tag = "InApp"

    var activity: Activity? = null
    var billingClient: BillingClient? = null

    /**
     * Runs at construction, before init(activity) is called, and builds Hawk only if no earlier
     * instance or caller has built it.
     */
    init {
        if (!Hawk.isBuilt()) Hawk.init(activity).build()

        // Seeds the flag only when the key is missing, so a true stored earlier survives new
        // instances.
        if (!Hawk.contains(KEY_SAVE_VIP)) {
            Hawk.put(KEY_SAVE_VIP, false)
        }

    }

    /**
     * Replaces any earlier client and activity; launchBilling later uses the stored activity to
     * show the purchase screen.
     */
    fun init(
        activity: Activity,
        onConnectSuccess: (() -> Unit)? = null,
        onConnectFail: (() -> Unit)? = null,
        onVip: (() -> Unit)? = null
    ) {
        this.activity = activity
        billingClient = BillingClient.newBuilder(activity)
            .setListener(this@InApp)
            .enablePendingPurchases()
            .build()

        connect(onConnectSuccess, onConnectFail, onVip)
    }

    fun connect(
        onConnectSuccess: (() -> Unit)?,
        onConnectFail: (() -> Unit)?,
        onVip: (() -> Unit)?
    ) {
        // On an OK setup, onConnectSuccess runs before the subscription check starts. Any other
        // response, or a disconnect, calls onConnectFail instead.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(tag, "The BillingClient is ready. You can query purchases here")
                    onConnectSuccess?.invoke()
                    isBuy(BillingClient.SkuType.SUBS, SKU_SUBSCRIPTION, {
                        isVip = true
                        onVip?.invoke()
                    }, {
                        // isBuy calls this path both when no purchase matches and when the
                        // purchase query itself is not OK, so either case stores false.
                        isVip = false
                    })
                } else {
                    onConnectFail?.invoke()
                }
            }

            // No reconnect happens here; a caller can call connect again with its callbacks.
            override fun onBillingServiceDisconnected() {
                Log.e(tag, "Try to restart the connection on the next request to \n" +
                        " Google Play by calling the startConnection() method.")
                onConnectFail?.invoke()
            }
        })
    }

    /**
     * @param skuType BillingClient.SkuType.SUBS
     */
    fun launchBilling(sku: String, skuType: String) {
        // Returns without logging anything further or calling back if init was never called or
        // setup has not finished.
        if (billingClient?.isReady != true) {
            Log.e(tag, "launchBilling not ready")
            return
        }

        val skuList = ArrayList<String>()
        skuList.add(sku)

        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList).setType(skuType)
        }

        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                for (item in skuDetailsList!!) {
                    Log.d(tag, "launchBilling listSkuDetails item = $item")
                }

                // Only the first returned detail is used; an empty list ends the callback without
                // opening the purchase screen.
                val skuDetails = when (skuDetailsList.size) {
                    0 -> null
                    else -> skuDetailsList[0]
                }
                skuDetails ?: return@querySkuDetailsAsync

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()

                // The purchase outcome is not returned here; Play delivers it to
                // onPurchasesUpdated.
                billingClient?.launchBillingFlow(activity!!, billingFlowParams)
            } else {
                Log.e(
                    tag, "launchBilling querySkuDetailsAsync error " +
                            "billingResult.responseCode = ${billingResult.responseCode}"
                )
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // An OK code with a null list matches neither branch above it, so it lands in the generic
        // error log.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.e(tag, "Handle an error caused by a user cancelling the purchase flow.")
        } else {
            Log.e(
                tag,
                "Handle any other error codes billingResult.responseCode = ${billingResult.responseCode}"
            )
            when (billingResult.responseCode) {
            }
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases are skipped. For example, a PURCHASED but unacknowledged purchase sets
        // VIP only after the acknowledgement returns OK, while an already acknowledged one sets it
        // at once. The SKU is not checked, so any purchased product sets VIP.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)

                GlobalScope.launch {
                    val acknowledgePurchaseResult = withContext(Dispatchers.IO) {
                        billingClient?.acknowledgePurchase(acknowledgePurchaseParams.build())
                    }

                    if (acknowledgePurchaseResult != null) {
                        if (acknowledgePurchaseResult.responseCode == BillingResponseCode.OK) {
                            isVip = true
                        }
                    }
                }
            } else {
                isVip = true
            }
        }
    }

    /**
     * The query type is always SUBS, and only the first returned detail is passed on.
     */
    fun querySkuDetailsAsync(sku: String, onSuccess: (SkuDetails) -> Unit) {
        val skuList = ArrayList<String>()
        skuList.add(sku)

        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(skuList).setType(SkuType.SUBS)
        }

        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, so onSuccess is not
        // called on the main thread.
        GlobalScope.launch {
            val skuDetailsResult = billingClient?.querySkuDetails(params.build())

            onSuccess(skuDetailsResult!!.skuDetailsList!![0])
        }
    }

    fun isBuy(
        skuType: String,
        sku: String,
        onAlreadyBought: () -> Unit,
        onNotBoughtYet: () -> Unit
    ) {
        // If the client is not ready, neither callback runs and isVip is left unchanged.
        if (billingClient == null || billingClient?.isReady != true) return

        billingClient?.queryPurchasesAsync(skuType)
        { billingResult, listPurchase ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in listPurchase) {
                    // Each purchase can list several SKUs. With purchases [["a"],
                    // ["subscription","b"]] and sku "subscription", the second purchase matches,
                    // so onAlreadyBought runs once and the scan stops.
                    purchase.skus.forEach {
                        if (it == sku) {
                            onAlreadyBought()
                            return@queryPurchasesAsync
                        }
                    }
                }

            }
            onNotBoughtYet()
        }
    }
}
