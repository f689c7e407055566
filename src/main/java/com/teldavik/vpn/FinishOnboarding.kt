/*
 * A callback that saves onboarding as done through SettingsManager, then hides onboarding by
 * clearing the shared flag.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState
import com.teldavik.vpn.data.SettingsManager

internal class FinishOnboarding(
    private val showOnboarding: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        SettingsManager.setOnboardingDone(true)
        showOnboarding.value = false
    }
}
