// Stands in for the Expo modules runtime, which cannot be built here.
package expo.modules.kotlin.exception

/** An error that reaches JavaScript with its [code]. */
open class CodedException(val code: String, message: String?, cause: Throwable?) : Exception(message, cause)
