/*
 * Logs out through ApiClient, then clears the logged-in flag and resets the tab to "vpn" for the
 * next session.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState

import com.teldavik.vpn.api.ApiClient

internal class LogoutClick(private val isLoggedIn: MutableState<Boolean>, private val currentScreen: MutableState<String>) : (() -> Unit) {
    override fun invoke() {
        ApiClient.logout()
        isLoggedIn.value = false
        currentScreen.value = "vpn"
    }
}
