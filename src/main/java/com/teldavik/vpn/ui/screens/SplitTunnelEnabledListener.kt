/*
 * Switch callback that copies the toggle into the shared state and saves it as the split
 * tunnelling setting.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.runtime.MutableState

import com.teldavik.vpn.data.SettingsManager

class SplitTunnelEnabledListener(private val enabled: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        enabled.value = checked
        SettingsManager.setSplitTunnelingEnabled(checked)
    }
}
