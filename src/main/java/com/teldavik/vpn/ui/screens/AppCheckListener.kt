/*
 * Toggles one app's package name in the shared selected set whenever its checkbox changes.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.runtime.MutableState

import com.teldavik.vpn.data.SettingsManager

class AppCheckListener(private val app: AppItem, private val selectedApps: MutableState<Set<String>>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selectedApps.value = if (checked) {
            selectedApps.value + app.packageName
        } else {
            selectedApps.value - app.packageName
        }
        // Saves the whole new set read back from the state, not only the one name that changed.
        SettingsManager.setVpnApps(selectedApps.value)
    }
}
