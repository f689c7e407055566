package com.teldavik.vpn.ui.admin

import com.teldavik.vpn.api.AdminApi
import org.json.JSONObject

/**
 * Suspend wrappers around the AdminApi calls used by the admin dashboard.
 */
suspend fun fetchDashboard(): JSONObject = AdminApi.getDashboard()
