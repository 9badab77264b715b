// Stands in for the Expo modules runtime, which cannot be built here: a module and its definition.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

/** A native module; the host sets [appContext] before it calls [definition]. */
abstract class Module {
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinitionData

    fun sendEvent(name: String, body: Map<String, Any?>) = appContext.onEvent(name, body)
}

/** What the host runs: each async function takes the call's arguments as JavaScript passes them. */
class ModuleDefinitionData(
    val name: String,
    val events: List<String>,
    val onCreate: () -> Unit,
    val onDestroy: () -> Unit,
    val functions: Map<String, (args: List<Any?>, promise: Promise) -> Unit>,
)

class ModuleDefinitionBuilder {
    private var name = ""
    private var events = listOf<String>()
    private var onCreate = {}
    private var onDestroy = {}
    private val functions = mutableMapOf<String, (List<Any?>, Promise) -> Unit>()

    fun Name(name: String) { this.name = name }
    fun Events(vararg names: String) { events = names.toList() }
    fun OnCreate(body: () -> Unit) { onCreate = body }
    fun OnDestroy(body: () -> Unit) { onDestroy = body }

    fun AsyncFunction(name: String, body: (Promise) -> Unit) {
        functions[name] = { _, promise -> body(promise) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) {
        functions[name] = { args, promise -> body(args[0] as P0, promise) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <P0, P1> AsyncFunction(name: String, body: (P0, P1, Promise) -> Unit) {
        functions[name] = { args, promise -> body(args[0] as P0, args[1] as P1, promise) }
    }

    fun build() = ModuleDefinitionData(name, events, onCreate, onDestroy, functions)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()
