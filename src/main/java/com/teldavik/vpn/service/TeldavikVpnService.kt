package com.teldavik.vpn.service

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.teldavik.vpn.R
import com.teldavik.vpn.VpnState
import com.teldavik.vpn.data.SettingsManager
import java.io.File
import java.net.InetAddress
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Builds the VPN interface and hands its descriptor to hev-socks5-tunnel (TProxyService), which
 * forwards the traffic to the SOCKS5 proxy on this device.
 */
class TeldavikVpnService : VpnService() {

    companion object {
        private const val MTU = 8500
        private const val SOCKS_ADDRESS = "127.0.0.1"
        private const val SOCKS_PORT = 10808

        /** Seen by the service and by the view model, whichever started the service. */
        val state = MutableStateFlow(VpnState.DISCONNECTED)

        /** When the connection came up, in System.currentTimeMillis() terms. */
        @Volatile var connectedAt = 0L

        fun start(context: Context) {
            state.value = VpnState.CONNECTING
            context.startService(Intent(context, TeldavikVpnService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, TeldavikVpnService::class.java))
        }
    }

    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (tunnel == null) connect()
        return START_STICKY
    }

    private fun connect() {
        state.value = VpnState.CONNECTING
        SettingsManager.init(this)
        val builder = Builder()
            .setSession(getString(R.string.app_name))
            .setMtu(MTU)
            .addAddress(InetAddress.getByName("198.18.0.1"), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .addDnsServer(InetAddress.getByName("1.1.1.1"))
        // With split tunnelling on, only the chosen apps go through the VPN.
        if (SettingsManager.isSplitTunnelingEnabled()) {
            for (app in SettingsManager.getVpnApps()) {
                try {
                    builder.addAllowedApplication(app)
                } catch (_: PackageManager.NameNotFoundException) {}
            }
        }
        // Null when the app is not prepared or the permission was revoked.
        val fd = builder.establish()
        if (fd == null) {
            state.value = VpnState.DISCONNECTED
            stopSelf()
            return
        }
        tunnel = fd
        val config = File(cacheDir, "tproxy.conf")
        config.writeText(
            """
            tunnel:
              mtu: $MTU
            socks5:
              port: $SOCKS_PORT
              address: $SOCKS_ADDRESS
              udp: 'udp'
            """.trimIndent()
        )
        TProxyService.loadLibrary()
        TProxyService.TProxyStartService(config.absolutePath, fd.fd)
        connectedAt = System.currentTimeMillis()
        state.value = VpnState.CONNECTED
    }

    private fun disconnect() {
        tunnel?.let {
            TProxyService.TProxyStopService()
            it.close()
        }
        tunnel = null
        state.value = VpnState.DISCONNECTED
    }

    override fun onRevoke() {
        disconnect()
        stopSelf()
    }

    override fun onDestroy() {
        disconnect()
        super.onDestroy()
    }
}
