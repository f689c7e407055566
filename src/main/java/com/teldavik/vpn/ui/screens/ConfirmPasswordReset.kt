/*
 * Confirms a password reset as a suspend block that ResetPasswordScreen hands to scope.launch. It
 * reads the email, code and new password from shared Compose state, posts them off the main
 * thread, then writes the outcome back into the loading, message and error states. On success it
 * shows a confirmation, waits 1.5 seconds and calls onSuccess; on failure the response body
 * becomes the error text.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class ConfirmPasswordReset(
    private val onSuccess: () -> Unit,
    private val email: MutableState<String>,
    private val code: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val isError: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val (success, body) = withContext(Dispatchers.IO) {
            // The email is trimmed and lowercased exactly as in RequestResetCode, so both requests
            // name the same account; the new password is sent untrimmed.
            val normalizedEmail = email.value.trim().lowercase()
            val requestBody = JSONObject()
                .put("email", normalizedEmail)
                .put("code", code.value.trim())
                .put("new_password", newPassword.value)
                .toString()
            apiPost("/auth/reset-password/confirm", requestBody)
        }
        loading.value = false
        if (success) {
            message.value = "Пароль изменён!"
            isError.value = false
            delay(1500)
            onSuccess()
        } else {
            message.value = body
            isError.value = true
        }
    }
}
