/*
 * Runs login or registration on the IO dispatcher, then turns loading off and reports either
 * success or the failure message.
 */
package com.teldavik.vpn.ui.screens

import com.teldavik.vpn.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun authenticate(
    isLogin: Boolean,
    email: String,
    password: String,
    name: String,
    setLoading: (Boolean) -> Unit,
    onAuthSuccess: () -> Unit,
    setError: (String?) -> Unit,
) {
    val result = withContext(Dispatchers.IO) {
        // Email is trimmed, but the password is passed exactly as typed.
        if (isLogin) ApiClient.login(email.trim(), password)
        else ApiClient.register(
            email.trim(),
            password,
            name.trim().ifBlank { null }
        )
    }
    // Loading is cleared before either outcome callback runs.
    setLoading(false)
    result.onSuccess { onAuthSuccess() }.onFailure { setError(it.message) }
}
