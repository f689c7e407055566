package com.teldavik.vpn.ui.screens

import androidx.compose.runtime.MutableState
import com.teldavik.vpn.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun authSubmit(
    isLogin: MutableState<Boolean>,
    email: MutableState<String>,
    password: MutableState<String>,
    name: MutableState<String>,
    loading: MutableState<Boolean>,
    onAuthSuccess: () -> Unit,
    error: MutableState<String?>,
) {
    // Runs the network call on the IO dispatcher; the state writes below happen back on the
    // caller's context.
    val result = withContext(Dispatchers.IO) {
        // Email is trimmed; password is passed exactly as typed.
        if (isLogin.value) ApiClient.login(email.value.trim(), password.value)
        else ApiClient.register(
            email.value.trim(),
            password.value,
            name.value.trim().ifBlank { null }
        )
    }
    // Reset on both success and failure, before either branch runs.
    loading.value = false
    result.onSuccess { onAuthSuccess() }.onFailure { error.value = it.message }
}
