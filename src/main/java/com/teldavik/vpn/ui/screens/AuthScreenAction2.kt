/*
 * A callback object that does nothing when invoked, for any () -> Unit parameter.
 */
package com.teldavik.vpn.ui.screens

internal object AuthScreenAction2 : () -> Unit {
    override fun invoke() {
    }
}
