/*
 * Reports the pager's page count as the current size of pages.
 */
package com.teldavik.vpn.ui.screens

internal object OnboardingPagerCount : () -> Int {
    override fun invoke(): Int {
        return pages.size
    }
}
