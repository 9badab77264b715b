// Stands in for the Expo modules runtime, which cannot be built here: the host's side of a module call.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import expo.modules.kotlin.exception.CodedException

/** How a module answers one JavaScript call. */
interface Promise {
    fun resolve(value: Any?)
    fun reject(exception: CodedException)
}

/** What the host hands a module: the app, its current screen and where events go. */
class AppContext(
    val reactContext: Context?,
    var currentActivity: Activity?,
    val onEvent: (name: String, body: Map<String, Any?>) -> Unit,
)
