/*
 * Exposes AdminApi's VPS history call as a suspend function for admin UI code.
 */
package com.teldavik.vpn.ui.admin

import com.teldavik.vpn.api.AdminApi
import org.json.JSONObject

/**
 * The argument is fixed at 24, so callers cannot choose it.
 */
suspend fun fetchVpsHistory(): List<JSONObject> = AdminApi.getVpsHistory(24)
