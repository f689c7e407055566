/*
 * Draws the admin block/unblock toggle icon, choosing its symbol, accessibility text and tint from
 * the user's active flag.
 */
package com.teldavik.vpn.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.teldavik.vpn.ui.theme.greenConnected
import com.teldavik.vpn.ui.theme.russianRed

@Composable
internal fun BlockIcon(isActive: Boolean) {
    // An active user gets the red block symbol, an inactive one the green check, each described by
    // the action it offers.
    Icon(if (isActive) Icons.Default.Block else Icons.Default.CheckCircle, if (isActive) "Заблокировать" else "Разблокировать", tint = if (isActive) russianRed else greenConnected)
}
