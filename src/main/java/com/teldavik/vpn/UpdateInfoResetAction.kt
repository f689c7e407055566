/*
 * Dismisses the update offer; once the state is null, MainContent moves on to its next branch.
 */
package com.teldavik.vpn

import androidx.compose.runtime.MutableState
import com.teldavik.vpn.api.UpdateInfo

class UpdateInfoResetAction(
    private val updateInfo: MutableState<UpdateInfo?>,
) : () -> Unit {

override fun invoke() {
    updateInfo.value = null
}
}
