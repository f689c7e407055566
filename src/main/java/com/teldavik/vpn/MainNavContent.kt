/*
 * Draws the bottom navigation bar as a composable function object driven by two shared Compose
 * states. Each tab gets NavItem a flag for whether its key matches currentScreen, and a click
 * lambda that writes that key back. Whatever switches screens from the same state follows the tap.
 * The admin tab is built only while isAdmin holds true.
 */
package com.teldavik.vpn

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ──────────────────────────────────────────────
// Bottom Navigation
// ──────────────────────────────────────────────

internal class MainNavContent(private val currentScreen: MutableState<String>, private val isAdmin: MutableState<Boolean>) : @Composable (() -> Unit) {
    /**
     * Reading currentScreen.value and isAdmin.value here subscribes the bar to both, so a change
     * to either, from any caller, recomposes it and moves the highlight or shows or hides the
     * admin tab.
     */
    @Composable
    override fun invoke() {
        // Surface-coloured full-width strip; the 24 dp side padding keeps the tabs away from the
        // screen edges.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 24.dp, vertical = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // VPN
                NavItem(
                    Icons.Filled.Shield,
                    Icons.Outlined.Shield,
                    "VPN",
                    currentScreen.value == "vpn",
                    { currentScreen.value = "vpn" }
                )

                // Профиль
                NavItem(
                    Icons.Filled.Person,
                    Icons.Outlined.Person,
                    "Профиль",
                    currentScreen.value == "profile",
                    { currentScreen.value = "profile" }
                )

                // Админ (если админ)
                if (isAdmin.value) {
                    // Removing this tab leaves currentScreen untouched, so if isAdmin turns false
                    // while the value is "admin", none of the remaining tabs is marked selected.
                    NavItem(
                        Icons.Filled.AdminPanelSettings,
                        Icons.Outlined.AdminPanelSettings,
                        "Админ",
                        currentScreen.value == "admin",
                        { currentScreen.value = "admin" }
                    )
                }
            }
        }
    }
}
