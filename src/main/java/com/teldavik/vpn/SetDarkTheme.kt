/*
 * A callback that writes the chosen dark-theme flag into shared state without saving it.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState

internal class SetDarkTheme(
    private val isDarkTheme: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(isDark: Boolean) { isDarkTheme.value = isDark }
}
