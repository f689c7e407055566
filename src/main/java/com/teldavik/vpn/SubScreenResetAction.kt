/*
 * Callback that closes any open sub-screen by clearing the shared state.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState

class SubScreenResetAction(
    private val subScreen: MutableState<String?>,
) : () -> Unit {

override fun invoke() {
    subScreen.value = null
}
}
