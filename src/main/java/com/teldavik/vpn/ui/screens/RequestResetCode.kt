/*
 * Runs the first reset step as a suspend block for scope.launch: it posts the trimmed, lowercased
 * email off the main thread, then clears loading and sets step to 2 so the screen switches to the
 * code and password fields.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class RequestResetCode(
    private val email: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val step: MutableIntState,
    private val message: MutableState<String>,
    private val isError: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The response is ignored; the screen moves to step 2 either way.
        withContext(Dispatchers.IO) {
            val normalizedEmail = email.value.trim().lowercase()
            apiPost("/auth/reset-password", JSONObject().put("email", normalizedEmail).toString())
        }

        loading.value = false
        step.intValue = 2
        // The message shows email.value as typed, not the normalized form sent to the server.
        message.value = "Код отправлен на ${email.value}"
        isError.value = false
    }
}
