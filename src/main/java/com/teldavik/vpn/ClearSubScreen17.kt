/*
 * A no-argument callback that resets the shared sub-screen state to null.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState

internal class ClearSubScreen17(
    private val subScreen: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        subScreen.value = null
    }
}
