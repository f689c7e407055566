/*
 * Fetches the latest 100 admin log entries, optionally filtered by level.
 */
package com.teldavik.vpn.ui.admin

import com.teldavik.vpn.api.AdminApi
import org.json.JSONObject

suspend fun fetchAdminLogs(level: String?): List<JSONObject> =
    AdminApi.getLogs(100, level)
