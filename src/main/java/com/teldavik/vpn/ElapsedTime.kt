/*
 * Returns the view model's elapsed-time string, read fresh on every call.
 */
package com.teldavik.vpn

internal class ElapsedTime(private val vm: MainViewModel) : (() -> String) {
    override fun invoke(): String {
        return vm.elapsedTime
    }
}
