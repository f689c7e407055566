/*
 * A tap handler that ignores the tap position and clears focus through the given FocusManager.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

internal class ClearFocusOnTap(private val focusManager: FocusManager) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        focusManager.clearFocus()
    }
}
