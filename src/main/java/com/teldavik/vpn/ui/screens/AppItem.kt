/*
 * Describes one installed app by package name, display label and system flag.
 */
package com.teldavik.vpn.ui.screens

data class AppItem(
    val packageName: String,
    val label: String,
    val isSystem: Boolean
)
