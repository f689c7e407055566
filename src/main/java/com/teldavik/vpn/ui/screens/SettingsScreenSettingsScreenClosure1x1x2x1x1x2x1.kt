package com.teldavik.vpn.ui.screens

import androidx.compose.runtime.MutableState
import com.teldavik.vpn.data.SettingsManager

internal class SettingsScreenSettingsScreenClosure1x1x2x1x1x2x1(
    private val onThemeChanged: (Boolean) -> Unit,
    private val darkTheme: MutableState<Boolean>
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        darkTheme.value = enabled
        SettingsManager.setDarkTheme(enabled)
        onThemeChanged(enabled)
    }
}
