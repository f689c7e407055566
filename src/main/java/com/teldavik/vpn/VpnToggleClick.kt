/*
 * Handles a tap on the VPN toggle: connecting from DISCONNECTED may first need the system VPN
 * permission, while every other state goes straight to toggleVpn.
 */
package com.teldavik.vpn

import androidx.compose.runtime.State

internal class VpnToggleClick(private val vm: MainViewModel, private val activity: MainActivity, private val vpnState: State<VpnState>) : (() -> Unit) {
    override fun invoke() {
        if (vpnState.value == VpnState.DISCONNECTED) {
            // Ask for VPN permission first if it has not been granted yet
            val permissionIntent = vm.vpnPermissionIntent
            // With a non-null intent this click only launches the permission request and does not
            // call toggleVpn itself.
            if (permissionIntent != null) {
                activity.vpnPermissionLauncher.launch(permissionIntent)
            } else {
                vm.toggleVpn()
            }
        } else {
            vm.toggleVpn()
        }
    }
}
