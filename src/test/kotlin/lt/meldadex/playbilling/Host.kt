package lt.meldadex.playbilling

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import org.robolectric.Shadows.shadowOf

/**
 * Does the Expo runtime's part for the example and the tests: loads the module, runs OnCreate and
 * calls its functions by name, as JavaScript would.
 */
class Host(context: Context?, activity: Activity?, onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }) {
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    val module = PlayBillingModule()
    val definition = module.run {
        appContext = AppContext(context, activity) { name, body ->
            events += name to body
            onEvent(name, body)
        }
        definition()
    }.also { it.onCreate() }

    /** What one call answered: each value it resolved, or its CodedException. */
    class Answers : Promise {
        val values = mutableListOf<Any?>()
        override fun resolve(value: Any?) { values += value }
        override fun reject(exception: CodedException) { values += exception }
    }

    /** Starts a call without letting the main thread run. */
    fun send(name: String, vararg args: Any?) = Answers().also { definition.functions.getValue(name)(args.toList(), it) }

    /** Makes a call, lets the main thread run as the app's would, and returns its one answer. */
    fun call(name: String, vararg args: Any?): Any? {
        val answers = send(name, *args)
        idle()
        return answers.values.single()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

fun subscription(id: String, vararg offers: ProductDetails.SubscriptionOfferDetails) =
    ProductDetails(id, BillingClient.ProductType.SUBS, offers.toList())

fun offer(id: String?, vararg phases: ProductDetails.PricingPhase) =
    ProductDetails.SubscriptionOfferDetails(id, "token-$id", ProductDetails.PricingPhases(phases.toList()))

fun phase(price: String, period: String, micros: Long) = ProductDetails.PricingPhase(price, period, "EUR", micros)
