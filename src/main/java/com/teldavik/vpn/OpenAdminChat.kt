/*
 * Points the shared admin sub-screen state at the chat view; composables reading subScreen then
 * recompose.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState

internal class OpenAdminChat(private val subScreen: MutableState<String?>) : (() -> Unit) {
    override fun invoke() {
        subScreen.value = "admin_chat"
    }
}
