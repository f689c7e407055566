/*
 * Hosts the Compose UI. It initializes ApiClient and SettingsManager before composing, seeds a
 * dark-theme state from saved settings and passes that state to MainContent. The VPN service
 * starts only after the permission result is OK, and it stops when the activity finishes.
 */
package com.teldavik.vpn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.teldavik.vpn.api.ApiClient
import com.teldavik.vpn.data.SettingsManager
import com.teldavik.vpn.service.TeldavikVpnService
import com.teldavik.vpn.ui.theme.TeldavikTheme

class MainActivity : ComponentActivity() {
    /**
     * This is a field initializer, so the launcher is registered before the activity starts, as
     * the Activity Result API requires.
     */
    val vpnPermissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            TeldavikVpnService.start(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiClient.init(this)
        SettingsManager.init(this)
        setContent {
            val isDarkTheme = remember { mutableStateOf(SettingsManager.isDarkTheme()) }
            TeldavikTheme(darkTheme = isDarkTheme.value) {
                MainContent(this, isDarkTheme)()
            }
        }
    }

    override fun onDestroy() {
        // isFinishing tells a real exit apart from a configuration change, so rotating the screen
        // leaves the VPN running.
        if (isFinishing) {
            TeldavikVpnService.stop(this)
        }
        super.onDestroy()
    }
}
