/*
 * Checks the PlayBilling module through Host against the stub store: pricing, buying, owned
 * purchases, and how calls behave around the billing connection. setUp empties the shared
 * PlayStore singleton and stocks three subscriptions before each test. Tests use call, which runs
 * a function, idles the main looper and expects exactly one answer, or send, which leaves the
 * looper alone, so they can see what is answered before the connection's setup callback has run.
 */
package lt.meldadex.playbilling

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.PlayStore
import expo.modules.kotlin.exception.CodedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayBillingModuleTest {
    private lateinit var activity: Activity
    private lateinit var host: Host

    @Before
    fun setUp() {
        // PlayStore is an object that lives for the whole JVM, so products, purchases and paid
        // from an earlier test must be cleared here.
        PlayStore.catalog.clear()
        PlayStore.owned.clear()
        PlayStore.paid = false
        // monthly has a winter offer and a base plan (null offer id) with two phases; yearly has
        // only named offers, "second" with no phases; empty has no offers at all.
        PlayStore.catalog += listOf(
            subscription(
                "monthly",
                offer("winter", phase("€0.49", "P1M", 490_000)),
                offer(null, phase("€0.99", "P1M", 990_000), phase("€4.99", "P1M", 4_990_000)),
            ),
            subscription("yearly", offer("first", phase("€39.99", "P1Y", 39_990_000)), offer("second")),
            subscription("empty"),
        )
        // The activity is built first so that the Host's AppContext starts with a current
        // activity, which buy needs.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        host = Host(activity.application, activity)
    }

    /**
     * The cast throws ClassCastException when the call resolved instead of rejecting, which fails
     * the test.
     */
    private fun errorCode(answer: Any?) = (answer as CodedException).code

    @Test
    fun hostLoadsTheModuleAndOnDestroyEndsTheConnection() {
        assertEquals("PlayBilling", host.definition.name)
        assertEquals(listOf("onPurchase"), host.definition.events)
        // This first call idles the looper, so the setup callback has run and the client is
        // connected before the sends below.
        host.call("purchases")
        // While connected a query is answered at once; after OnDestroy it waits for a new connection.
        assertEquals(1, host.send("purchases").values.size)
        host.definition.onDestroy()
        assertTrue(host.send("purchases").values.isEmpty())
    }

    @Test
    fun productsPriceTheBasePlanAfterItsIntroductoryPhases() {
        // The expected result is the base plan's last phase: for monthly, €4.99 after the €0.99
        // introductory phase, not the €0.49 winter offer. The micros come back as Doubles. "empty"
        // and "unsold" are left out.
        val priced = host.call("products", listOf("monthly", "yearly", "empty", "unsold"))
        assertEquals(
            listOf(
                mapOf("productId" to "monthly", "price" to "€4.99", "period" to "P1M", "currency" to "EUR", "micros" to 4_990_000.0),
                mapOf("productId" to "yearly", "price" to "€39.99", "period" to "P1Y", "currency" to "EUR", "micros" to 39_990_000.0),
            ),
            priced,
        )
    }

    @Test
    fun unpaidBuyIsCancelled() {
        // The product is fetched before buying, as in every buy test here.
        host.call("products", listOf("monthly"))
        // buy resolves with null. Its outcome arrives only as an onPurchase event: the unpaid stub
        // store answers USER_CANCELED, which shows up as "cancelled".
        assertNull(host.call("buy", "monthly", "account-1"))
        assertEquals(listOf("onPurchase" to mapOf("outcome" to "cancelled", "code" to BillingResponseCode.USER_CANCELED)), host.events)
    }

    @Test
    fun buyRejectsWhatItCannotSell() {
        host.call("products", listOf("monthly", "empty"))
        assertEquals("ERR_ACCOUNT", errorCode(host.call("buy", "monthly", "")))
        // 65 characters are rejected like the empty id.
        assertEquals("ERR_ACCOUNT", errorCode(host.call("buy", "monthly", "a".repeat(65))))
        // yearly is priced by products, yet it cannot be bought because it has no base-plan offer.
        assertEquals("ERR_PRODUCT", errorCode(host.call("buy", "yearly", "account-1")))
        assertEquals("ERR_PRODUCT", errorCode(host.call("buy", "empty", "account-1")))
        host.module.appContext.currentActivity = null
        assertEquals("ERR_ACTIVITY", errorCode(host.call("buy", "monthly", "account-1")))
        // None of these rejections reaches the store, so no event is sent.
        assertTrue(host.events.isEmpty())
    }

    @Test
    fun paidBuyIsOwnedAfterwards() {
        PlayStore.paid = true
        host.call("products", listOf("monthly"))
        assertNull(host.call("buy", "monthly", "account-1"))
        val bought = mapOf(
            "outcome" to "purchased",
            "purchaseToken" to PlayStore.owned.single().purchaseToken,
            "productId" to "monthly",
            "acknowledged" to false,
            "autoRenewing" to true,
        )
        assertEquals(listOf("onPurchase" to bought), host.events)
        assertEquals(listOf(bought), host.call("purchases"))
        // Buying the same product again makes the stub store answer ITEM_ALREADY_OWNED (7), which
        // is reported with the outcome "owned".
        host.call("buy", "monthly", "account-1")
        assertEquals("onPurchase" to mapOf("outcome" to "owned", "code" to BillingResponseCode.ITEM_ALREADY_OWNED), host.events.last())
    }

    @Test
    fun unpaidUserOwnsNothing() {
        assertEquals(emptyList<Any>(), host.call("purchases"))
    }

    @Test
    fun withoutReactContextEveryCallIsUnavailable() {
        // A null reactContext makes the module reject with ERR_UNAVAILABLE, checked here for
        // products and purchases.
        val bare = Host(null, activity)
        assertEquals("ERR_UNAVAILABLE", errorCode(bare.call("products", listOf("monthly"))))
        assertEquals("ERR_UNAVAILABLE", errorCode(bare.call("purchases")))
    }

    @Test
    fun callsWaitingForTheConnectionAreAllAnswered() {
        // Both calls are sent before the looper runs the connection's setup callback, so neither
        // has an answer yet.
        val products = host.send("products", listOf("monthly"))
        val purchases = host.send("purchases")
        assertTrue(products.values.isEmpty() && purchases.values.isEmpty())
        // One idle runs the setup and both waiting calls: products gives one priced item, and
        // purchases gives an empty list.
        host.idle()
        assertEquals(1, (products.values.single() as List<*>).size)
        assertEquals(listOf(emptyList<Any>()), purchases.values)
    }
}
