/*
 * Every presenter and manager reaches the server through here. call makes one blocking POST and
 * unwraps the JSON envelope; async runs such work on a shared pool and hands the result to the
 * main Looper. The base URL and the token are read on each call, so a change applies to the next
 * request. A failure is an exception from call and a null result in async.
 */
package presenter

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import config.AppConfig
import manager.UserManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * The backend client: form POSTs to AppConfig.baseUrl + path with the user's token in the "token" header;
 * answers are {"code":0,"msg":...,"data":...}.
 */
object Api {
    private val gson = Gson()
    /**
     * The cached pool adds a thread when all are busy and reuses idle ones. Daemon threads do not
     * keep the JVM alive, for example in unit tests.
     */
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "api").apply { isDaemon = true } }

    /** Blocking call; returns "data" parsed as [cls], throws on a network error or a non-zero code. */
    @JvmStatic
    fun <T> call(path: String, params: Map<String, Any?>, cls: Class<T>): T? {
        val conn = URL(AppConfig.baseUrl + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 5000
            conn.readTimeout = 10000
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            UserManager.getInstance().token?.let { conn.setRequestProperty("token", it) }
            // Null values are dropped and the rest are sent as toString, URL-encoded: mapOf("page"
            // to 2, "x" to null) gives page=2.
            val body = params.entries.filter { it.value != null }
                .joinToString("&") { enc(it.key) + "=" + enc(it.value.toString()) }
            conn.outputStream.use { it.write(body.toByteArray()) }
            // A 4xx or 5xx reply is still read, so the server's envelope still supplies code and
            // msg.
            val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
            val answer = JsonParser.parseString(stream.bufferedReader().use { it.readText() }).asJsonObject
            if (answer.get("code").asInt != 0) throw IOException("$path: ${answer.get("msg")}")
            // Missing or JSON-null data gives null, which BasePresenter.request treats as a
            // failure.
            return gson.fromJson(answer.get("data"), cls)
        } finally {
            conn.disconnect()
        }
    }

    /** Runs [work] on a background thread, then [done] on the main thread with its result (null if it threw). */
    @JvmStatic
    fun <T> async(work: () -> T?, done: ((T?) -> Unit)? = null) {
        executor.execute {
            val result = try {
                work()
            } catch (e: Exception) {
                Log.e("Api", "request failed", e)
                null
            }
            if (done != null) Handler(Looper.getMainLooper()).post { done(result) }
        }
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
}
