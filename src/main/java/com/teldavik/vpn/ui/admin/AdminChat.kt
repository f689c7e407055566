/*
 * Shows an admin support chat as one screen with two modes: a list of conversations and, once a
 * row is tapped, that user's message thread with a field for replying. All state lives in
 * remembered values inside AdminChat, and selectedUserId alone decides which mode is drawn.
 * loadConversations and loadMessages fetch on the IO dispatcher and return the list through a
 * callback on the composable's coroutine scope, which writes it into state. Sending a reply posts
 * it first and then reloads the open thread.
 */
package com.teldavik.vpn.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.teldavik.vpn.ui.theme.russianGold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * onBack is called only when the back arrow is pressed while the conversation list is shown;
 * inside a thread the arrow returns to the list instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminChat(onBack: () -> Unit) {
    // Holds the conversation objects as fetched; each row reads its user_id and username when it
    // is drawn.
    val conversations = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // -1 means no conversation is open and the list of conversations is shown
    val selectedUserId = remember { mutableIntStateOf(-1) }
    // Holds the name shown in the title bar for the open thread; it is set together with
    // selectedUserId when a row is tapped.
    val selectedUserName = remember { mutableStateOf("") }
    // Messages are not cleared when the user returns to the list, only when a conversation is
    // opened, so an old thread never shows under a new title.
    val messages = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val input = remember { mutableStateOf("") }
    // Starts true so the spinner covers the first load; nothing here sets it back to true, so
    // later reloads keep the old list on screen until the new one arrives.
    val isLoading = remember { mutableStateOf(true) }
    // The scope is tied to this composable, so loads still pending when the screen leaves
    // composition are cancelled with it.
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    LaunchedEffect(Unit) {
        loadConversations(scope) { list -> conversations.value = list; isLoading.value = false }
    }

    // The effect is keyed on the count, not the list, so it scrolls only when the number of
    // messages changes. A reload that returns 5 messages after 4 scrolls to index 4, while one
    // returning the same count leaves the position alone.
    LaunchedEffect(messages.value.size) {
        if (messages.value.isNotEmpty()) {
            listState.animateScrollToItem(messages.value.size - 1)
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        TopAppBar(
            title = {
                Text(
                    if (selectedUserId.intValue == -1) "Чат поддержки" else selectedUserName.value,
                    color = MaterialTheme.colorScheme.onBackground
                )
            },
            navigationIcon = {
                IconButton(onClick = {
                    if (selectedUserId.intValue == -1) {
                        onBack()
                    } else {
                        // Leaving a thread fetches the conversation list again, while the old
                        // messages stay in state until another conversation is opened.
                        selectedUserId.intValue = -1
                        loadConversations(scope) { list ->
                            conversations.value = list
                            isLoading.value = false
                        }
                    }
                }) {
                    Icon(Icons.Default.ArrowBack, "Назад", tint = russianGold)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )

        // The list branch and the thread branch replace each other in the same Column, so only one
        // of them is composed at a time.
        if (selectedUserId.intValue == -1) {
            if (isLoading.value) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = russianGold)
                }
            } else {
                LazyColumn(
                    Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // optInt and optString give 0 and an empty string when a key is absent, so a
                    // row without user_id opens a thread for id 0, since only -1 means the list.
                    items(conversations.value) { conversation ->
                        val uid = conversation.optInt("user_id")
                        val name = conversation.optString("username")
                        Text(
                            name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    selectedUserId.intValue = uid
                                    selectedUserName.value = name
                                    // The previous conversation's messages are cleared, and a
                                    // result is taken only while its conversation is still open.
                                    messages.value = emptyList()
                                    loadMessages(scope, uid) { list ->
                                        if (selectedUserId.intValue == uid) messages.value = list
                                    }
                                }
                                .padding(12.dp),
                            color = MaterialTheme.colorScheme.onBackground
                        )
                    }
                }
            }
        } else {
            // weight(1f) gives the messages the height left over by the title bar and the input
            // row, which keeps the input pinned at the bottom.
            LazyColumn(
                Modifier
                    .weight(1f)
                    .padding(horizontal = 16.dp),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(6.dp),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // Only each message's text field is shown; optString gives an empty line for a
                // message that lacks one.
                items(messages.value) { message ->
                    Text(message.optString("text"), color = MaterialTheme.colorScheme.onBackground)
                }
            }

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // maxLines = 3 caps the field's height, and longer text scrolls inside the field.
                OutlinedTextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение") },
                    maxLines = 3,
                    shape = RoundedCornerShape(20.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = russianGold,
                        focusedBorderColor = russianGold,
                        unfocusedBorderColor = MaterialTheme.colorScheme.surfaceVariant
                    )
                )
                Spacer(Modifier.width(8.dp))
                IconButton(onClick = {
                    if (input.value.isNotBlank()) {
                        // Blank input is ignored. The text is trimmed and the field is cleared
                        // before the network call, so the user can start typing again at once.
                        val message = input.value.trim()
                        input.value = ""
                        scope.launch {
                            // The id is read before the network call so the text goes to the
                            // conversation it was typed in; the refreshed messages are shown only
                            // if that conversation is still open.
                            val uid = selectedUserId.intValue
                            // Sending runs on IO and must finish before loadMessages starts, so
                            // the reloaded thread is fetched only after the send has returned.
                            withContext(Dispatchers.IO) {
                                sendMessage(uid, message)
                            }
                            // This starts another coroutine from the same scope instead of
                            // fetching inline, so it follows the same rule for stale results as
                            // opening a thread.
                            loadMessages(scope, uid) { list ->
                                if (selectedUserId.intValue == uid) messages.value = list
                            }
                        }
                    }
                }) {
                    Icon(Icons.Default.Send, "Отправить", tint = russianGold)
                }
            }
        }
    }
}

/**
 * Fetches on the IO dispatcher, then calls onResult back on the scope's own context. For
 * rememberCoroutineScope that is the main thread, so the callback can write Compose state
 * directly. Overlapping calls are not cancelled, and the last one to finish sets the list.
 */
private fun loadConversations(scope: CoroutineScope, onResult: (List<JSONObject>) -> Unit) {
    scope.launch {
        val conversations = withContext(Dispatchers.IO) {
            fetchConversations()
        }
        onResult(conversations)
    }
}

/**
 * Each call starts its own coroutine and nothing cancels an earlier one, so overlapping calls each
 * deliver their result when they finish; the callers drop a result whose conversation is closed.
 */
private fun loadMessages(scope: CoroutineScope, uid: Int, onResult: (List<JSONObject>) -> Unit) {
    scope.launch {
        val messages = withContext(Dispatchers.IO) {
            fetchMessages(uid)
        }
        onResult(messages)
    }
}
