/*
 * A callback that sets the shared sub-screen state to the "split_tunnel" key.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState

internal class SelectSplitTunnel(
    private val subScreen: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        subScreen.value = "split_tunnel"
    }
}
