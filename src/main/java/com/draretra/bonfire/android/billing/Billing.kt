/*
 * Wraps a Play Billing client to check whether the user holds a subscription or a one-time
 * purchase, to fetch details for two products and to start a purchase flow. A connect method must
 * finish before the query and launch methods are useful. launchBillingFlow relies on details that
 * only the two price queries store, and startConnectionWithQueries runs both. Purchase results
 * reach the caller through the replaceable purchaseListener, which destroy resets on the owner's
 * ON_DESTROY event.
 */
package com.draretra.bonfire.android.billing

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import com.draretra.bonfire.StringTable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.n1
import kotlinx.coroutines.withContext

class Billing(activity: Activity) : LifecycleObserver {

    private val scope = CoroutineScope(Dispatchers.c())
    /**
     * Reads purchaseListener at each call instead of capturing it, so assigning a new listener
     * later takes effect without rebuilding the client.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        purchaseListener(billingResult, purchases)
    }
    private val billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener)
        .enablePendingPurchases().build()
    /**
     * Both stay null until querySubPrice or queryPermPrice has run; a query that returns no
     * details sets them back to null.
     */
    private var subDetails: SkuDetails? = null
    private var permDetails: SkuDetails? = null

    /**
     * Defaults to a no-op, so updates that arrive before the caller assigns a listener are
     * dropped.
     */
    var purchaseListener: (BillingResult, List<Purchase>?) -> Unit = { _, _ -> }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Swaps in a no-op so purchase updates after destruction no longer reach the old caller.
        purchaseListener = { _, _ -> }
        n1.d(scope.coroutineContext)
    }

    fun endConnection() {
        billingClient.endConnection()
    }

    suspend fun isPermUser(): Boolean {
        return withContext(Dispatchers.b()) {
            val inApp = billingClient.queryPurchases("inapp")
            // True when at least one in-app purchase is in the PURCHASED state; a null list, or
            // one holding only pending purchases, gives false.
            !inApp.purchasesList?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.isNullOrEmpty()
        }
    }

    fun getPermPrice(): String {
        // Returns an empty string until queryPermPrice has stored details.
        return permDetails?.a() ?: ""
    }

    fun getSubPrice(): String {
        return subDetails?.a() ?: ""
    }

    fun launchBillingFlow(activity: Activity, isSubscription: Boolean): BillingResult {
        // Uses the details cached by the matching price query; if that query has not run or found
        // nothing, no flow is launched.
        val details = if (isSubscription) {
            subDetails
        } else {
            permDetails
        }
        return if (details != null) {
            val params = BillingFlowParams.newBuilder().setSkuDetails(details!!).build()
            // This is nullable.
            billingClient.launchBillingFlow(activity, params) ?: BillingResult.newBuilder().setResponseCode(6).build()
        } else {
            // Same fixed response code as the null-result branch above, so callers get one code
            // whenever nothing was launched.
            BillingResult.newBuilder().setResponseCode(6).build()
        }
    }

    suspend fun queryPermPrice(): String {
        val skuList = ArrayList<String>().apply {
            // A missing table entry leaves the list empty, so the query asks for no products and
            // permDetails ends up null.
            StringTable.get(642)?.let{ add(it) }
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build()
        return withContext(Dispatchers.b()) {
            val res = billingClient.querySkuDetails(params)
            // Only the first returned entry is kept.
            permDetails = res.skuDetailsList?.firstOrNull()
            permDetails?.a() ?: ""
        }
    }

    suspend fun querySubPrice(): String {
        val skuList = ArrayList<String>().apply {
            StringTable.get(641)?.let{ add(it) }
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs").build()
        return withContext(Dispatchers.b()) {
            val res = billingClient.querySkuDetails(params)
            subDetails = res.skuDetailsList?.firstOrNull()
            subDetails?.a() ?: ""
        }
    }

    suspend fun querySubscription(): Pair<Boolean, Long?> {
        return withContext(Dispatchers.b()) {
            val subReq = billingClient.queryPurchases("subs")
            val purchases = subReq.purchasesList ?: listOf()
            // Only the first subscription purchase is checked: a pending first entry gives (false,
            // null) even if a later one is purchased, while one purchased entry with time t gives
            // (true, t).
            if (purchases.isNotEmpty() && purchases[0].purchaseState == Purchase.PurchaseState.PURCHASED) {
                true to purchases[0].purchaseTime
            } else {
                false to null
            }
        }
    }

    fun startConnectionWithPermCheck(onSuccess: (Boolean) -> Unit, onError: () -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Zero is the library's OK code; any other setup result goes to onError.
                if (billingResult.responseCode == 0) {
                    try {
                        scope.launch {
                            val pair = querySubscription()
                            if (pair.first) {
                                onSuccess(false)
                            } else {
                                // Passes true only when there is neither an active subscription
                                // nor a purchased in-app item; for example, no subscription plus
                                // one purchased in-app item gives false.
                                onSuccess(!isPermUser())
                            }
                        }
                        return
                    } catch (e: Exception) {
                        // Ignore exception
                    }
                }
                onError()
            }

            // A dropped connection is not retried here; the caller has to connect again.
            override fun onBillingServiceDisconnected() {
                // Do nothing
            }
        })
    }

    fun startConnectionWithQueries(
        onSuccess: (Boolean, Long?, Boolean, String, String) -> Unit,
        onError: () -> Unit
    ) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    // An exception from any of the four queries below ends the launched coroutine
                    // and reports through onError instead of onSuccess.
                    val handler = CoroutineExceptionHandler { _, _ ->
                        onError()
                    }
                    scope.launch(handler) {
                        // The four queries start together and run concurrently; awaiting the first
                        // one twice reuses its result instead of querying again.
                        val subPriceAsyncReq = async { querySubscription() }
                        val isPermUserAsyncReq = async { isPermUser() }
                        val subPriceAsyncReq2 = async { querySubPrice() }
                        val permPriceAsyncReq = async { queryPermPrice() }
                        onSuccess(
                            subPriceAsyncReq.await().first,
                            subPriceAsyncReq.await().second,
                            isPermUserAsyncReq.await(),
                            subPriceAsyncReq2.await(),
                            permPriceAsyncReq.await()
                        )
                    }
                } else {
                    onError()
                }
            }

            override fun onBillingServiceDisconnected() {
                // Do nothing
            }
        })
    }
}
