/*
 * Loads the admin user list by returning the JSON object from AdminApi.getUsers unchanged.
 */
package com.teldavik.vpn.ui.admin

import com.teldavik.vpn.api.AdminApi
import org.json.JSONObject

internal suspend fun adminUsersLoadData(): JSONObject = AdminApi.getUsers()
