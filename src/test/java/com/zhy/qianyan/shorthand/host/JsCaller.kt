/*
 * Runs the app's native modules from a JVM test with no JavaScript engine, standing in for the
 * JavaScript side. A ReactApplicationContext is given a HostCatalyst before the modules are made,
 * so every JavaScript module a module asks for is a proxy that reports emits back through say. For
 * `call`, the module is looked up by the name before the dot and the @ReactMethod by the name
 * after it. The JSON arguments are then counted against the data parameters, converted by fromJson
 * and passed by reflection. Each line of output, including callback, promise and event lines, goes
 * through say, which records it in heard before passing it to out.
 */
package com.zhy.qianyan.shorthand.host

import android.app.Activity
import android.app.Application
import android.content.res.AssetManager
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JSIModule
import com.facebook.react.bridge.JSIModuleSpec
import com.facebook.react.bridge.JSIModuleType
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptContextHolder
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeArray
import com.facebook.react.bridge.NativeArrayInterface
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.NativeModuleRegistry
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.MessageQueueThreadPerfStats
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.turbomodule.core.interfaces.CallInvokerHolder
import com.zhy.qianyan.shorthand.MyReactPackage
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/**
 * The JavaScript caller's part (README action `rn`): no JS engine or bundle runs here, so this calls the app's native
 * modules as JavaScript would. A React context for the app takes the modules from the app's own MyReactPackage;
 * `call` runs a @ReactMethod by name with JSON-ish arguments (objects and arrays become React Native's Java-only
 * maps), hands printers for its Callback and Promise parameters, and an emit to RCTDeviceEventEmitter is printed as
 * an event. What is printed is also kept in [heard].
 */
class JsCaller(app: Application, private val out: (String) -> Unit = ::println) {
    /**
     * Only say writes to this list, and it locks on the list itself; a module may answer from
     * another thread, so readers should take the same lock.
     */
    val heard = mutableListOf<String>()
    val context = ReactApplicationContext(app).apply { initializeWithInstance(HostCatalyst { name, data -> say("event $name: ${show(data)}") }) }
    /**
     * associateBy keeps the last module when two report the same name.
     */
    val modules: Map<String, NativeModule> = MyReactPackage().createNativeModules(context).associateBy { it.name }

    fun say(line: String) {
        synchronized(heard) { heard += line }
        out(line)
    }

    /** `Module.method`, then the data arguments as a JSON array's items; [activity] is JS's current activity. */
    fun call(activity: Activity?, target: String, argsText: String) {
        // For "Toast.show", substringBefore('.') gives "Toast"; with no dot the whole target is
        // used as the module name. say returns Unit, so `return say(...)` prints the sorted known
        // names and stops.
        val module = modules[target.substringBefore('.')] ?: return say("no module ${target.substringBefore('.')}: ${modules.keys.sorted()}")
        // Class.methods lists public methods, inherited ones included, so an annotated public
        // method from a superclass is callable too.
        val methods = module.javaClass.methods.filter { it.isAnnotationPresent(ReactMethod::class.java) }
        // With no dot, substringAfter('.', "") gives "", which matches no method, so the method
        // list is printed. When overloads share a name, the first in reflection order is used.
        val method = methods.firstOrNull { it.name == target.substringAfter('.', "") }
            ?: return say("${module.name} methods: ${methods.map { it.name }.sorted()}")
        // The text is wrapped in brackets, so `"a", 2` parses as two items and empty text as none;
        // malformed text throws JSONException.
        val given = JSONArray("[$argsText]")
        // Callback and Promise parameters are filled here rather than from JSON, so they are not
        // counted. Example: (String, Callback) wants 1 data argument.
        val wanted = method.parameterTypes.count { it != Callback::class.java && it != Promise::class.java }
        if (given.length() != wanted) return say("${module.name}.${method.name} takes $wanted data argument(s): " +
            method.parameterTypes.joinToString { it.simpleName })
        // This makes the activity the context's current one for modules that read it; with null,
        // the context's activity state is left as it is.
        if (activity != null) context.onHostResume(activity)
        // The counter advances only in the data branch, so JSON items go in order to the data
        // parameters only. Example: (String, Callback, Int) with `"a", 2` gives "a", a printer, 2.
        var i = 0
        val args = method.parameterTypes.map { type ->
            when (type) {
                // Each time the module invokes the callback, one line is printed with its
                // arguments rendered by show.
                Callback::class.java -> Callback { a -> say("callback: " + a.joinToString(", ") { show(it) }) }
                Promise::class.java -> PrintedPromise()
                else -> fromJson(given.get(i++), type)
            }
        }
        // Reflection wraps the module's own exception, so it is unwrapped here and reaches the
        // caller as the module threw it.
        try {
            method.invoke(module, *args.toTypedArray())
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    /**
     * Each reject overload reduces to reject(code, message), keeping only a throwable's message
     * and, for userInfo with no message, the map rendered by show.
     */
    private inner class PrintedPromise : Promise {
        override fun resolve(value: Any?) = say("promise resolved: ${show(value)}")
        override fun reject(code: String?, message: String?) = say("promise rejected: $code $message")
        override fun reject(code: String?, e: Throwable?) = reject(code, e?.message)
        override fun reject(code: String?, message: String?, e: Throwable?) = reject(code, message)
        override fun reject(e: Throwable?) = reject(null, e?.message)
        override fun reject(e: Throwable?, userInfo: WritableMap?) = reject(null, e?.message)
        override fun reject(code: String?, userInfo: WritableMap) = reject(code, show(userInfo))
        override fun reject(code: String?, e: Throwable?, userInfo: WritableMap?) = reject(code, e?.message)
        override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message)
        override fun reject(code: String?, message: String?, e: Throwable?, userInfo: WritableMap?) = reject(code, message)
        @Deprecated("as in Promise") override fun reject(message: String?) = reject(null, message)
    }

    companion object {
        /**
         * Nulls are checked first, then the declared type, then the JSON shape. A String parameter
         * takes any value as text, so 5 becomes "5".
         */
        private fun fromJson(v: Any?, type: Class<*>): Any? = when {
            v == null || v == JSONObject.NULL -> null
            // toInt truncates, so 2.7 becomes 2; a JSON string here fails the Number cast with
            // ClassCastException.
            type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (v as Number).toInt()
            type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (v as Number).toDouble()
            type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> v as Boolean
            type == String::class.java -> v.toString()
            // Nested values recurse with a ReadableMap or ReadableArray type so that they skip the
            // scalar branches and land in the shape branches. Every number is stored as a double,
            // as JavaScript numbers are.
            v is JSONObject -> JavaOnlyMap().also { m ->
                v.keys().forEach { k ->
                    when (val x = v.get(k)) {
                        JSONObject.NULL -> m.putNull(k)
                        is JSONObject -> m.putMap(k, fromJson(x, ReadableMap::class.java) as ReadableMap)
                        is JSONArray -> m.putArray(k, fromJson(x, ReadableArray::class.java) as ReadableArray)
                        is Boolean -> m.putBoolean(k, x)
                        is Number -> m.putDouble(k, x.toDouble())
                        else -> m.putString(k, x.toString())
                    }
                }
            }
            // Array items are converted by the same rules as map values, in index order.
            v is JSONArray -> JavaOnlyArray().also { a ->
                for (j in 0 until v.length()) when (val x = v.get(j)) {
                    JSONObject.NULL -> a.pushNull()
                    is JSONObject -> a.pushMap(fromJson(x, ReadableMap::class.java) as ReadableMap)
                    is JSONArray -> a.pushArray(fromJson(x, ReadableArray::class.java) as ReadableArray)
                    is Boolean -> a.pushBoolean(x)
                    is Number -> a.pushDouble(x.toDouble())
                    else -> a.pushString(x.toString())
                }
            }
            else -> v
        }

        /** A value as JavaScript would see it, JSON-like (map keys sorted). */
        fun show(v: Any?): String = when (v) {
            // JSONObject.quote escapes "/" as "\/", which the replace undoes. Whole doubles below
            // 1e15 print without ".0", so 3.0 shows as "3", while 1e15 stays "1.0E15". Map keys
            // are sorted so that the output is the same on every run.
            null -> "null"
            is String -> JSONObject.quote(v).replace("\\/", "/")
            is Double -> if (v % 1.0 == 0.0 && Math.abs(v) < 1e15) v.toLong().toString() else v.toString()
            is ReadableMap -> v.toHashMap().keys.sorted().joinToString(", ", "{", "}") { k -> "$k: ${show(entry(v, k))}" }
            is ReadableArray -> (0 until v.size()).joinToString(", ", "[", "]") { show(item(v, it)) }
            else -> v.toString()
        }

        /**
         * Values are read by their reported type, and numbers are always read as double; this lets
         * show print them as JavaScript would.
         */
        private fun entry(m: ReadableMap, k: String): Any? = when (m.getType(k)) {
            ReadableType.Null -> null
            ReadableType.Boolean -> m.getBoolean(k)
            ReadableType.Number -> m.getDouble(k)
            ReadableType.String -> m.getString(k)
            ReadableType.Map -> m.getMap(k)
            ReadableType.Array -> m.getArray(k)
        }

        /**
         * The array counterpart of entry: each item is read by its reported type.
         */
        private fun item(a: ReadableArray, i: Int): Any? = when (a.getType(i)) {
            ReadableType.Null -> null
            ReadableType.Boolean -> a.getBoolean(i)
            ReadableType.Number -> a.getDouble(i)
            ReadableType.String -> a.getString(i)
            ReadableType.Map -> a.getMap(i)
            ReadableType.Array -> a.getArray(i)
        }
    }
}

/** The bridge's place without a JS engine: JS modules are printers (an emit goes to [onEmit]); all queues are the main thread's. */
private class HostCatalyst(private val onEmit: (String, Any?) -> Unit) : CatalystInstance {
    /**
     * All three queues share one handler on the main looper, so posted work runs only when that
     * looper processes its messages. The assertions do nothing, so module code checking its thread
     * passes on any thread.
     */
    private val queue = object : MessageQueueThread {
        private val handler = Handler(Looper.getMainLooper())
        override fun runOnQueue(runnable: Runnable) { handler.post(runnable) }
        // The FutureTask is posted and returned at once; get blocks until the main looper runs it.
        override fun <T> callOnQueue(callable: Callable<T>): Future<T> = FutureTask(callable).also { handler.post(it) }
        override fun isOnThread() = Looper.myLooper() == Looper.getMainLooper()
        override fun assertIsOnThread() {}
        override fun assertIsOnThread(message: String?) {}
        override fun quitSynchronous() {}
        override fun getPerfStats(): MessageQueueThreadPerfStats? = null
        override fun resetPerfStats() {}
    }
    private val queues = object : ReactQueueConfiguration {
        override fun getUIQueueThread() = queue
        override fun getNativeModulesQueueThread() = queue
        override fun getJSQueueThread() = queue
        override fun destroy() {}
    }

    /**
     * Every request gets a new proxy. emit(name, data) goes to onEmit and toString returns the
     * interface's simple name; every other call is dropped and returns null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
            if (method.name == "emit") onEmit(args[0] as String, args[1]) else if (method.name == "toString") jsInterface.simpleName else null
        } as T

    override fun getReactQueueConfiguration() = queues
    override fun runJSBundle() {}
    override fun hasRunJSBundle() = false
    override fun getSourceURL(): String? = null
    override fun invokeCallback(callbackID: Int, arguments: NativeArrayInterface?) {}
    /**
     * JavaScript calls and callback invocations from the native side are discarded, since no
     * engine exists to receive them.
     */
    override fun callFunction(module: String?, method: String?, arguments: NativeArray?) {}
    override fun destroy() {}
    override fun isDestroyed() = false
    override fun initialize() {}
    override fun <T : NativeModule> hasNativeModule(nativeModuleInterface: Class<T>) = false
    override fun <T : NativeModule> getNativeModule(nativeModuleInterface: Class<T>): T? = null
    override fun getNativeModule(moduleName: String?): NativeModule? = null
    override fun getJSIModule(moduleType: JSIModuleType?): JSIModule? = null
    override fun getNativeModules(): Collection<NativeModule> = emptyList()
    override fun extendNativeModules(modules: NativeModuleRegistry?) {}
    override fun addBridgeIdleDebugListener(listener: NotThreadSafeBridgeIdleDebugListener?) {}
    override fun removeBridgeIdleDebugListener(listener: NotThreadSafeBridgeIdleDebugListener?) {}
    override fun registerSegment(segmentId: Int, path: String?) {}
    override fun setGlobalVariable(propName: String?, jsonValue: String?) {}
    override fun getJavaScriptContextHolder(): JavaScriptContextHolder? = null
    override fun addJSIModules(jsiModules: MutableList<JSIModuleSpec<*>>?) {}
    override fun getJSCallInvokerHolder(): CallInvokerHolder? = null
    override fun getNativeCallInvokerHolder(): CallInvokerHolder? = null
    override fun setTurboModuleManager(getter: JSIModule?) {}
    override fun handleMemoryPressure(level: Int) {}
    override fun loadScriptFromAssets(assetManager: AssetManager?, assetURL: String?, loadSynchronously: Boolean) {}
    override fun loadScriptFromFile(fileName: String?, sourceURL: String?, loadSynchronously: Boolean) {}
    override fun setSourceURLs(deviceURL: String?, remoteURL: String?) {}
}
