package com.teldavik.vpn

import android.app.Application
import android.content.Intent
import android.net.VpnService
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.teldavik.vpn.service.TProxyService
import com.teldavik.vpn.service.TeldavikVpnService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    // The service owns the state, so it is the same whoever started the service.
    val vpnState: StateFlow<VpnState> = TeldavikVpnService.state

    val txBytes = MutableStateFlow(0L)
    val rxBytes = MutableStateFlow(0L)
    val txSpeed = MutableStateFlow(0L)
    val rxSpeed = MutableStateFlow(0L)

    /** "HH:MM:SS" since the connection came up. */
    val elapsedTime: String
        get() {
            val s = (System.currentTimeMillis() - TeldavikVpnService.connectedAt) / 1000
            return "%02d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
        }

    /** VpnService.prepare(): an intent while the VPN permission is not granted, else null. */
    val vpnPermissionIntent: Intent? get() = VpnService.prepare(getApplication())

    init {
        viewModelScope.launch {
            vpnState.collectLatest { state ->
                if (state != VpnState.CONNECTED) {
                    listOf(txBytes, rxBytes, txSpeed, rxSpeed).forEach { it.value = 0 }
                    return@collectLatest
                }
                // Stats are [tx packets, tx bytes, rx packets, rx bytes]; speeds are the change
                // per second.
                while (true) {
                    val stats = TProxyService.TProxyGetStats()
                    txSpeed.value = stats[1] - txBytes.value
                    rxSpeed.value = stats[3] - rxBytes.value
                    txBytes.value = stats[1]
                    rxBytes.value = stats[3]
                    delay(1000)
                }
            }
        }
    }

    fun toggleVpn() {
        val context = getApplication<Application>()
        when (vpnState.value) {
            VpnState.DISCONNECTED -> TeldavikVpnService.start(context)
            VpnState.CONNECTED -> {
                TeldavikVpnService.state.value = VpnState.DISCONNECTING
                TeldavikVpnService.stop(context)
            }
            else -> TeldavikVpnService.stop(context)
        }
    }
}
