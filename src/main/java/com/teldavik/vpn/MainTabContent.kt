/*
 * Shows one of the main tabs inside the scaffold's padding, chosen by the string in currentScreen:
 * profile, VPN or admin. Navigation state is shared with the caller through the MutableStates
 * passed in. Profile and admin actions write subScreen to open a sub-screen, and logout goes
 * through LogoutClick with isLoggedIn and currentScreen.
 */
package com.teldavik.vpn

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldavik.vpn.ui.MainScreen
import com.teldavik.vpn.ui.admin.AdminDashboard
import com.teldavik.vpn.ui.screens.ProfileScreen

/**
 * Scaffold content: shows the screen named by `currentScreen`; unknown names show nothing.
 */
class MainTabContent(
    private val activity: MainActivity,
    private val currentScreen: MutableState<String>,
    private val subScreen: MutableState<String?>,
    private val isLoggedIn: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {

@Composable
override fun invoke(padding: PaddingValues) {
    Box(modifier = Modifier.padding(padding), contentAlignment = Alignment.TopStart) {
        // Reading currentScreen.value during composition makes any change to it recompose and
        // switch the tab. Other names leave the box empty.
        when (currentScreen.value) {
            "profile" -> {
                // If the package lookup throws, the version shows as "?" instead of failing the
                // screen.
                val packageInfo = try {
                    activity.packageManager.getPackageInfo(activity.packageName, 0)
                } catch (e: Exception) { null }
                val versionName = packageInfo?.versionName ?: "?"
                ProfileScreen(
                    onAbout = { subScreen.value = "about" },
                    onLegal = { subScreen.value = "legal" },
                    onSupport = { subScreen.value = "chat" },
                    onSettings = { subScreen.value = "settings" },
                    onLogout = LogoutClick(isLoggedIn, currentScreen),
                    appVersion = versionName
                )
            }
            "vpn" -> {
                // viewModel() returns the same instance across recompositions from the current
                // ViewModelStoreOwner.
                val vm: MainViewModel = viewModel()
                // Kept as a State rather than a delegate, so that VpnToggleClick receives the
                // State object itself.
                val vpnState = vm.vpnState.collectAsState()
                // These collect only while the VPN branch is composed. The view model resets them
                // to zero whenever the state is not CONNECTED.
                val txBytes by vm.txBytes.collectAsState()
                val rxBytes by vm.rxBytes.collectAsState()
                val txSpeed by vm.txSpeed.collectAsState()
                val rxSpeed by vm.rxSpeed.collectAsState()
                MainScreen(
                    vpnState = vpnState.value,
                    onToggle = VpnToggleClick(vm, activity, vpnState),
                    getElapsedTime = ElapsedTime(vm),
                    txBytes = txBytes,
                    rxBytes = rxBytes,
                    txSpeed = txSpeed,
                    rxSpeed = rxSpeed
                )
            }
            "admin" -> {
                AdminDashboard(
                    onOpenUsers = OpenAdminUsers(subScreen),
                    onOpenChat = OpenAdminChat(subScreen),
                    onOpenLogs = OpenAdminLogs(subScreen)
                )
            }
            else -> {}
        }
    }
}
}
