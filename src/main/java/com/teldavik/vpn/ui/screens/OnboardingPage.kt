/*
 * Holds one onboarding page's emoji, title and description text.
 */
package com.teldavik.vpn.ui.screens

data class OnboardingPage(
    val emoji: String,
    val title: String,
    val description: String,
)
