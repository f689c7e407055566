/*
 * A callback that points the shared sub-screen state at the "settings" key.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState

internal class OpenSettings(
    private val subScreen: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        subScreen.value = "settings"
    }
}
