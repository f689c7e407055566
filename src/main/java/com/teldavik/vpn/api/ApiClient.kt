/*
 * Talks to a JSON-over-HTTP backend for sign-in, support chat and update checks, and keeps the
 * session in app-private SharedPreferences. init must run first: until it does, prefs is null, so
 * every token read returns null and saves are silently dropped. Login, registration and refresh
 * store tokens through saveTokens. Authenticated calls go through postAuth or getAuth, which on a
 * 401 refresh once and retry. The low-level helpers read the body from either the input or the
 * error stream and turn any non-2xx status into an ApiException carrying the server's "detail"
 * text.
 */
package com.teldavik.vpn.api

import android.content.Context
import android.content.SharedPreferences
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {

    // The teldavik.api.url setting points the app at another server, such as a local stand-in.
    private val BASE_URL: String get() = System.getProperty("teldavik.api.url") ?: "https://vpn-api.example"
    private const val PREFS_NAME = "teldavik_auth"

    /**
     * Every getter and save uses safe calls on this. So before init the client acts as logged out
     * and discards tokens instead of crashing.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * This only checks that an access token is stored. The token may be expired, and that is only
     * noticed when a request returns 401 and triggers a refresh.
     */
    val isLoggedIn: Boolean get() = accessToken != null
    val userEmail: String? get() = prefs?.getString("user_email", null)
    val userName: String? get() = prefs?.getString("user_name", null)

    private val accessToken: String? get() = prefs?.getString("access_token", null)
    private val refreshToken: String? get() = prefs?.getString("refresh_token", null)

    /**
     * All four values go into one editor. apply() persists them asynchronously, but the in-memory
     * prefs update at once, so the next accessToken read already sees the new token.
     */
    private fun saveTokens(access: String, refresh: String, email: String, name: String) {
        prefs?.edit()?.apply {
            putString("access_token", access)
            putString("refresh_token", refresh)
            putString("user_email", email)
            putString("user_name", name)
            apply()
        }
    }

    /**
     * The server call is best effort and any failure is swallowed. The local prefs, including the
     * email and name, are cleared either way, so the user always ends up logged out locally.
     */
    fun logout() {
        refreshToken?.let {
            try {
                val body = JSONObject().put("refresh_token", it)
                post("/auth/logout", body)
            } catch (_: Exception) {}
        }
        prefs?.edit()?.clear()?.apply()
    }

    // ── Auth ──

    fun register(email: String, password: String, name: String?): Result<String> {
        return try {
            val body = JSONObject()
                .put("email", email)
                .put("password", password)
            name?.let { body.put("display_name", it) }
            // post throws ApiException for any non-2xx status. The else branch below therefore
            // only runs for a 2xx reply that lacks access_token.
            val resp = post("/auth/register", body)
            if (resp.has("access_token")) {
                // getString throws if refresh_token or user_email is missing, and that lands in
                // the generic catch as a network error. optString gives "" when user_name is
                // absent.
                saveTokens(
                    resp.getString("access_token"),
                    resp.getString("refresh_token"),
                    resp.getString("user_email"),
                    resp.optString("user_name")
                )
                Result.success("ok")
            } else {
                Result.failure(Exception(resp.optString("detail", "Ошибка регистрации")))
            }
        } catch (e: ApiException) {
            // The server's detail, or post's status fallback, is passed through unchanged so it
            // can be shown to the user.
            Result.failure(Exception(e.detail))
        } catch (e: Exception) {
            Result.failure(Exception("Ошибка сети: ${e.message}"))
        }
    }

    /**
     * Same flow as register; only the endpoint, the body fields and the fallback message differ.
     */
    fun login(email: String, password: String): Result<String> {
        return try {
            val body = JSONObject()
                .put("email", email)
                .put("password", password)
            val resp = post("/auth/login", body)
            if (resp.has("access_token")) {
                saveTokens(
                    resp.getString("access_token"),
                    resp.getString("refresh_token"),
                    resp.getString("user_email"),
                    resp.optString("user_name")
                )
                Result.success("ok")
            } else {
                Result.failure(Exception(resp.optString("detail", "Ошибка входа")))
            }
        } catch (e: ApiException) {
            Result.failure(Exception(e.detail))
        } catch (e: Exception) {
            Result.failure(Exception("Ошибка сети: ${e.message}"))
        }
    }

    // ── Chat ──

    fun sendChatMessage(message: String): Result<Int> {
        return try {
            val body = JSONObject().put("message", message)
            // Goes through the refreshing wrapper. Any failure, including a reply without
            // message_id, is returned as-is inside the Result.
            val resp = postAuth("/chat/send", body)
            Result.success(resp.getInt("message_id"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun getChatMessages(afterId: Int = 0): Result<List<ChatMsg>> {
        return try {
            // afterId is sent as a query parameter. The raw body must parse as a JSON array,
            // otherwise JSONArray throws and the whole call fails.
            val json = getAuth("/chat/messages?after_id=$afterId")
            val arr = JSONArray(json)
            val list = mutableListOf<ChatMsg>()
            // One malformed element fails the entire fetch; no partial list is ever returned.
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                list.add(ChatMsg(
                    id = obj.getInt("id"),
                    message = obj.getString("message"),
                    isFromAdmin = obj.getBoolean("is_from_admin"),
                    isRead = obj.getBoolean("is_read"),
                    createdAt = obj.getString("created_at")
                ))
            }
            Result.success(list)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Every error, including not being logged in, collapses to 0, so a caller cannot tell "nothing
     * unread" from a failure.
     */
    fun getUnreadCount(): Int {
        return try {
            getAuthJson("/chat/unread").getInt("unread")
        } catch (_: Exception) { 0 }
    }

    /**
     * Sends an empty JSON object, and all errors are swallowed.
     */
    fun markRead() {
        try { postAuth("/chat/mark-read", JSONObject()) } catch (_: Exception) {}
    }

    // ── Update check ──

    fun checkUpdate(currentVersionCode: Int): UpdateInfo? {
        return try {
            // This is an unauthenticated GET with shorter 5-second timeouts. On a non-2xx status,
            // reading inputStream throws, which ends in the catch and a null result.
            val conn = URL("$BASE_URL/app/version").openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            val body = try {
                BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() }
            } finally {
                conn.disconnect()
            }
            val json = JSONObject(body)
            val serverCode = json.getInt("version_code")
            // Only a strictly higher server code counts. For example, with current 12, server 12
            // gives null and server 13 gives UpdateInfo.
            if (serverCode > currentVersionCode) {
                // downloadUrl joins the same base URL with the server's file_name. If changelog or
                // required are absent, they default to an empty string and false.
                UpdateInfo(
                    versionCode = serverCode,
                    versionName = json.getString("version_name"),
                    fileName = json.getString("file_name"),
                    changelog = json.optString("changelog", ""),
                    required = json.optBoolean("required", false),
                    downloadUrl = "$BASE_URL/app/download/${json.getString("file_name")}"
                )
            } else null
        } catch (_: Exception) {
            null
        }
    }

    // ── HTTP helpers ──

    private fun refreshTokens(): Boolean {
        // With no stored refresh token there is nothing to try, so the caller rethrows its
        // original 401.
        val rt = refreshToken ?: return false
        return try {
            val body = JSONObject().put("refresh_token", rt)
            // This uses plain post rather than postAuth, so a failing refresh cannot recurse into
            // another refresh.
            val resp = post("/auth/refresh", body)
            if (resp.has("access_token")) {
                saveTokens(
                    resp.getString("access_token"),
                    resp.getString("refresh_token"),
                    resp.getString("user_email"),
                    resp.optString("user_name")
                )
                // This returns true only after the new tokens are saved, so the retried request
                // reads the fresh access token.
                true
            } else false
        } catch (_: Exception) { false }
    }

    /**
     * Unauthenticated POST of a JSON body; a successful reply must be a JSON object.
     */
    internal fun post(path: String, body: JSONObject): JSONObject {
        val conn = URL("$BASE_URL$path").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        // code is assigned inside the try. If writing or reading throws, the IOException
        // propagates after disconnect and nothing below runs.
        val code: Int
        val text = try {
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
            code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            // An error status with an empty body has no error stream.
            stream?.let { BufferedReader(InputStreamReader(it)).use { r -> r.readText() } } ?: ""
        } finally {
            conn.disconnect()
        }
        // A 2xx reply whose body is not an object, such as "[]" or an empty body, throws
        // JSONException here.
        if (code in 200..299) return JSONObject(text)
        // The server's detail is used when present. Otherwise a message is chosen by status: 503
        // gives the "unavailable" text, and 418 gives the generic text containing the code.
        val detail = try {
            JSONObject(text).getString("detail")
        } catch (_: Exception) {
            when (code) {
                404 -> "Сервис не найден"
                500 -> "Ошибка сервера. Попробуйте позже"
                502, 503 -> "Сервер недоступен. Попробуйте позже"
                else -> "Ошибка ($code). Попробуйте позже"
            }
        }
        throw ApiException(code, detail)
    }

    /**
     * There is at most one retry; if the retried call also fails, its exception propagates
     * unchanged.
     */
    internal fun postAuth(path: String, body: JSONObject): JSONObject {
        try {
            return postWithToken(path, body)
        } catch (e: ApiException) {
            // Only a 401 triggers a refresh. Any other status, or a failed refresh, rethrows the
            // original exception.
            if (e.code == 401 && refreshTokens()) {
                return postWithToken(path, body)
            }
            throw e
        }
    }

    private fun postWithToken(path: String, body: JSONObject): JSONObject {
        val conn = URL("$BASE_URL$path").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        // The token is read from prefs on every call. That is what lets the retry after
        // refreshTokens send the new token.
        conn.setRequestProperty("Authorization", "Bearer $accessToken")
        conn.doOutput = true
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        val code: Int
        val text = try {
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
            code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            // An error status with an empty body has no error stream.
            stream?.let { BufferedReader(InputStreamReader(it)).use { r -> r.readText() } } ?: ""
        } finally {
            conn.disconnect()
        }
        if (code in 200..299) return JSONObject(text)
        // Unlike post, there is no status-based fallback: the raw body text, possibly empty,
        // becomes the detail.
        val detail = try { JSONObject(text).getString("detail") } catch (_: Exception) { text }
        throw ApiException(code, detail)
    }

    /**
     * Same refresh-and-retry as postAuth, but it returns the raw body, so callers can parse either
     * an array or an object.
     */
    internal fun getAuth(path: String): String {
        try {
            return getWithToken(path)
        } catch (e: ApiException) {
            if (e.code == 401 && refreshTokens()) {
                return getWithToken(path)
            }
            throw e
        }
    }

    /**
     * Throws JSONException when the body is not an object; getUnreadCount's catch absorbs this.
     */
    internal fun getAuthJson(path: String): JSONObject = JSONObject(getAuth(path))

    /**
     * A GET with the default method and no body, so reading responseCode is what actually sends
     * the request.
     */
    private fun getWithToken(path: String): String {
        val conn = URL("$BASE_URL$path").openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $accessToken")
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        val code: Int
        val text = try {
            code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            // An error status with an empty body has no error stream.
            stream?.let { BufferedReader(InputStreamReader(it)).use { r -> r.readText() } } ?: ""
        } finally {
            conn.disconnect()
        }
        if (code in 200..299) return text
        val detail = try { JSONObject(text).getString("detail") } catch (_: Exception) { text }
        throw ApiException(code, detail)
    }
}
