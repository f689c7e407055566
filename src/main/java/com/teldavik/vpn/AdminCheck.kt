/*
 * Asks AdminApi on the IO dispatcher whether a logged-in user is an admin and stores the answer;
 * when logged out, isAdmin keeps its old value.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState
import com.teldavik.vpn.api.AdminApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkAdmin(isLoggedIn: MutableState<Boolean>, isAdmin: MutableState<Boolean>) {
    if (isLoggedIn.value) {
        val admin = withContext(Dispatchers.IO) { AdminApi.isAdmin() }
        isAdmin.value = admin
    }
}
