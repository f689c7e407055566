/*
 * Chooses one top-level screen from remembered state, checked in order: onboarding, then a pending
 * update, then the signed-out auth flow, then any open sub-screen, and otherwise the tabbed
 * scaffold. Screens get callbacks that only write to these states, so navigation happens by
 * recomposition with no back stack. The subScreen string is shared by the signed-out and signed-in
 * branches.
 */
package com.teldavik.vpn

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.teldavik.vpn.api.ApiClient
import com.teldavik.vpn.api.UpdateInfo
import com.teldavik.vpn.data.SettingsManager
import com.teldavik.vpn.ui.admin.AdminChat
import com.teldavik.vpn.ui.admin.AdminLogs
import com.teldavik.vpn.ui.admin.AdminUsers
import com.teldavik.vpn.ui.screens.AboutScreen
import com.teldavik.vpn.ui.screens.AuthScreen
import com.teldavik.vpn.ui.screens.ChatScreen
import com.teldavik.vpn.ui.screens.LegalScreen
import com.teldavik.vpn.ui.screens.OnboardingScreen
import com.teldavik.vpn.ui.screens.ResetPasswordScreen
import com.teldavik.vpn.ui.screens.SettingsScreen
import com.teldavik.vpn.ui.screens.SplitTunnelScreen
import com.teldavik.vpn.ui.screens.UpdateScreen

class MainContent(
    private val activity: MainActivity,
    private val isDarkTheme: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // SettingsManager and ApiClient are read only on first composition; after that, only
        // writes to these states change what is shown.
        val showOnboarding = remember { mutableStateOf(!SettingsManager.onboardingDone) }
        val isLoggedIn = remember { mutableStateOf(ApiClient.isLoggedIn) }
        // Held above every branch, so the chosen tab survives opening and closing a sub-screen;
        // "vpn" is the starting tab.
        val currentScreen = remember { mutableStateOf("vpn") }
        val subScreen = remember { mutableStateOf<String?>(null) }
        // A non-null value outranks login; the activity is handed the state itself in the effect
        // below.
        val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
        val coroutineScope = rememberCoroutineScope()

        // Keyed on Unit, so it runs once each time this content enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            activity.loadUpdateInfo(updateInfo)
        }

        if (showOnboarding.value) {
            OnboardingScreen(onFinish = FinishOnboarding(showOnboarding))
        } else if (updateInfo.value != null) {
            // Reading the value once keeps all four arguments from the same offer; non-null was
            // checked just above.
            val info = updateInfo.value!!
            UpdateScreen(
                versionName = info.versionName,
                changelog = info.changelog,
                downloadUrl = info.downloadUrl,
                // A required update cannot be dismissed
                onDismiss = if (info.required) null else UpdateInfoResetAction(updateInfo),
            )
        } else if (!isLoggedIn.value) {
            if (subScreen.value == "reset_password") {
                ResetPasswordScreen(
                    onBack = { subScreen.value = null },
                    onDone = { subScreen.value = null },
                )
            } else if (subScreen.value == "legal_auth") {
                LegalScreen(
                    onBack = { subScreen.value = null },
                )
            } else {
                AuthScreen(
                    onAuthSuccess = { isLoggedIn.value = true },
                    onShowLegal = { subScreen.value = "legal_auth" },
                    onForgotPassword = { subScreen.value = "reset_password" },
                )
            }
        } else if (subScreen.value != null) {
            // Back from most screens clears subScreen and returns to the tabs; split tunnel
            // returns to settings instead.
            when (subScreen.value) {
                "settings" -> SettingsScreen(
                    onBack = { subScreen.value = null },
                    onOpenSplitTunnel = { subScreen.value = "split_tunnel" },
                    onDarkThemeChanged = SetDarkTheme(isDarkTheme),
                )
                "split_tunnel" -> SplitTunnelScreen(
                    onBack = { subScreen.value = "settings" },
                )
                "chat" -> ChatScreen(
                    onBack = { subScreen.value = null },
                )
                "about" -> AboutScreen(
                    onBack = { subScreen.value = null },
                )
                "legal" -> LegalScreen(
                    onBack = { subScreen.value = null },
                )
                "admin_users" -> AdminUsers(
                    onBack = { subScreen.value = null },
                )
                "admin_chat" -> AdminChat(
                    onBack = { subScreen.value = null },
                )
                "admin_logs" -> AdminLogs(
                    onBack = { subScreen.value = null },
                )
            }
        } else {
            // Remembered inside this branch, so it falls back to false whenever a sub-screen
            // replaces the tabs, and the check below runs again on return.
            val isAdmin = remember { mutableStateOf(false) }
            LaunchedEffect(isLoggedIn.value) {
                checkAdmin(isLoggedIn, isAdmin)
            }

            // Both helpers are rebuilt on each recomposition and invoked at once; the tab content
            // receives subScreen and isLoggedIn so it can change them.
            Scaffold(
                bottomBar = { MainNavContent(currentScreen, isAdmin)() },
                content = { innerPadding ->
                    MainTabContent(activity, currentScreen, subScreen, isLoggedIn)(innerPadding)
                },
            )
        }
    }
}
