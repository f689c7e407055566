/*
 * Handles the dark-theme switch: it updates the switch state, saves the choice through
 * SettingsManager, then tells the caller so the theme can change.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.runtime.MutableState
import com.teldavik.vpn.data.SettingsManager

internal class DarkThemeSwitchListener(
    private val onThemeChanged: (Boolean) -> Unit,
    private val darkTheme: MutableState<Boolean>
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        darkTheme.value = enabled
        SettingsManager.setDarkTheme(enabled)
        onThemeChanged(enabled)
    }
}
