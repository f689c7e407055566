/*
 * Thin wrappers over AdminApi's chat calls. Failures come back as empty lists or are swallowed
 * there.
 */
package com.teldavik.vpn.ui.admin

import com.teldavik.vpn.api.AdminApi
import org.json.JSONObject

internal fun fetchConversations(): List<JSONObject> = AdminApi.getConversations()

internal fun fetchMessages(uid: Int): List<JSONObject> = AdminApi.getMessages(uid)

internal fun sendMessage(uid: Int, text: String) = AdminApi.sendMessage(uid, text)
