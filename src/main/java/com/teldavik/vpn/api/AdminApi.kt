package com.teldavik.vpn.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * Admin calls. They go through ApiClient's token helpers, so an expired session is refreshed and
 * the call retried; a failed call ends in false, an empty object or an empty list.
 */
object AdminApi {

    fun isAdmin(): Boolean = try {
        ApiClient.getAuthJson("/admin/check").optBoolean("is_admin")
    } catch (_: Exception) { false }

    fun getUsers(): JSONObject = getObject("/admin/users")

    // The server toggles: blocks an active user, unblocks a blocked one.
    fun blockUser(id: Int) {
        try { ApiClient.postAuth("/admin/users/$id/block", JSONObject()) } catch (_: Exception) {}
    }

    fun getDashboard(): JSONObject = getObject("/admin/dashboard")

    fun getVpsHistory(hours: Int): List<JSONObject> = getList("/admin/vps-history?hours=$hours")

    fun getLogs(limit: Int, level: String?): List<JSONObject> =
        getList("/admin/logs?limit=$limit" + (level?.let { "&level=$it" } ?: ""))

    fun getConversations(): List<JSONObject> = getList("/admin/chat/conversations")

    fun getMessages(userId: Int): List<JSONObject> = getList("/admin/chat/$userId/messages")

    fun sendMessage(userId: Int, text: String) {
        try {
            ApiClient.postAuth("/admin/chat/$userId/send", JSONObject().put("message", text))
        } catch (_: Exception) {}
    }

    private fun getObject(path: String): JSONObject = try {
        ApiClient.getAuthJson(path)
    } catch (_: Exception) { JSONObject() }

    private fun getList(path: String): List<JSONObject> = try {
        val arr = JSONArray(ApiClient.getAuth(path))
        (0 until arr.length()).map { arr.getJSONObject(it) }
    } catch (_: Exception) { emptyList() }
}
