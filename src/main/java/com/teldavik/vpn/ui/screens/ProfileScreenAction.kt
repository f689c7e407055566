/*
 * A callback object that does nothing when invoked, for any () -> Unit parameter.
 */
package com.teldavik.vpn.ui.screens

internal object ProfileScreenAction : () -> Unit {
    override fun invoke() {
    }
}
