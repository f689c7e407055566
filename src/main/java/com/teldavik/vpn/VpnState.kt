/*
 * The four connection phases that the VPN service publishes and the view model reads.
 */
package com.teldavik.vpn

enum class VpnState { DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING }
