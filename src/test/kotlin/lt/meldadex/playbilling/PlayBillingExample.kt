/*
 * Stocks the stub store with a monthly plan whose base plan has an introductory phase and a yearly
 * plan, loads the module into a Host against a Robolectric activity, and prints each event and
 * each call's answer instead of asserting. Every call goes through show, which runs the function
 * by name with a printing promise and then idles the main looper, so answers and events that the
 * billing client posts appear under the call that caused them.
 */
package lt.meldadex.playbilling

import android.app.Activity
import com.android.billingclient.api.PlayStore
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The module in its host: what the Expo runtime and the app would do, printed. Run it with
 * `mvn -q test -Dtest=PlayBillingExample`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class PlayBillingExample {
    @Test
    fun run() {
        PlayStore.catalog += subscription(
            "premium_monthly",
            offer(null, phase("€0.99", "P1M", 990_000), phase("€4.99", "P1M", 4_990_000)),
        )
        PlayStore.catalog += subscription("premium_yearly", offer(null, phase("€49.99", "P1Y", 49_990_000)))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = Host(activity.application, activity) { name, body -> println("  event $name $body") }
        println("loaded ${host.definition.name}, events ${host.definition.events}")

        fun show(name: String, vararg args: Any?) {
            println("$name(${args.joinToString()})")
            host.definition.functions.getValue(name)(args.toList(), object : Promise {
                override fun resolve(value: Any?) = println("  resolved $value")
                override fun reject(exception: CodedException) = println("  rejected ${exception.code}: ${exception.message}")
            })
            host.idle()
        }
        // "lifetime" is not in the catalog, so only the two stocked subscriptions can come back
        // priced.
        show("products", listOf("premium_monthly", "premium_yearly", "lifetime"))
        // Nothing sets PlayStore.paid here, so while it is false the stub store answers this
        // purchase as cancelled, through an onPurchase event.
        show("buy", "premium_monthly", "account-42")
        // An empty account id, which the tests expect to be rejected with ERR_ACCOUNT.
        show("buy", "premium_monthly", "")
        show("purchases")
        host.definition.onDestroy()
    }
}
