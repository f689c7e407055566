package com.teldavik.vpn.ui.screens

import androidx.compose.runtime.MutableState
import com.teldavik.vpn.api.ApiClient
import com.teldavik.vpn.api.ChatMsg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun fetchMessages(): Result<List<ChatMsg>> = ApiClient.getChatMessages()

internal fun fetchNewMessages(afterId: Int): Result<List<ChatMsg>> = ApiClient.getChatMessages(afterId)

// Records on the server that the user has read the support's messages.
internal fun markMessagesRead() = ApiClient.markRead()

/**
 * Sends the text, then reloads the whole list into messages and clears isLoading.
 */
internal fun sendMessage(
    text: String,
    scope: CoroutineScope,
    messages: MutableState<List<ChatMsg>>,
    isLoading: MutableState<Boolean>
) {
    scope.launch {
        val result = withContext(Dispatchers.IO) {
            ApiClient.sendChatMessage(text)
            fetchMessages()
        }
        result.onSuccess { messages.value = it }
        isLoading.value = false
    }
}
