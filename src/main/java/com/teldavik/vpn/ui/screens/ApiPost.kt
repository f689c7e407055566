package com.teldavik.vpn.ui.screens

import com.teldavik.vpn.api.ApiClient
import com.teldavik.vpn.api.ApiException
import org.json.JSONObject

/**
 * POSTs a JSON body to the API. Gives (true, the response body) on 2xx, else (false, the server's
 * detail or ApiClient's fallback or network-error text).
 */
internal fun apiPost(path: String, body: String): Pair<Boolean, String> = try {
    true to ApiClient.post(path, JSONObject(body)).toString()
} catch (e: ApiException) {
    false to e.detail
} catch (e: Exception) {
    false to "Ошибка сети: ${e.message}"
}
