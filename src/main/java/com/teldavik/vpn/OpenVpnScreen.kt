/*
 * A callback that switches the shared top-level screen state to "vpn".
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState

internal class OpenVpnScreen(
    private val currentScreen: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "vpn"
    }
}
