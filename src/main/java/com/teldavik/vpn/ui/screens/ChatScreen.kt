/*
 * Shows a support chat that loads the whole message list once, then every five seconds asks for
 * messages newer than the last id it holds and appends them. A few remembered state holders tie it
 * together: the loader, the polling loop, the message list, the empty hint and the send button all
 * read or write them. Each append changes the list size, which triggers a scroll to the newest
 * item. Sending trims the input, clears the field and hands the text, the coroutine scope and the
 * state holders to sendMessage. ChatBubble draws each message on the sender's side, and
 * formatChatTime shortens its timestamp.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.api.ChatMsg
import com.teldavik.vpn.ui.theme.cardBackground
import com.teldavik.vpn.ui.theme.darkBackground
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed
import com.teldavik.vpn.ui.theme.surfaceLight
import com.teldavik.vpn.ui.theme.textPrimary
import com.teldavik.vpn.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(onBack: () -> Unit) {
    // This is the single list that the initial load replaces, that polling appends to, and whose
    // last id sets the starting point for the next poll.
    val messages = remember { mutableStateOf<List<ChatMsg>>(emptyList()) }
    val inputText = remember { mutableStateOf("") }
    // Starts true so the empty-chat hint stays hidden until the first fetch finishes, whether it
    // succeeds or fails.
    val isLoading = remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Fetches on the IO dispatcher and then writes state back on the scope's dispatcher. On
    // success it replaces the list wholesale and only then marks messages read.
    fun loadMessages() {
        scope.launch {
            val result = withContext(Dispatchers.IO) { fetchMessages() }
            if (result.isSuccess) {
                messages.value = result.getOrNull() ?: emptyList()
                isLoading.value = false
                withContext(Dispatchers.IO) { markMessagesRead() }
            }
            // On failure the list keeps its current contents and only the loading flag is cleared,
            // so an empty list shows the hint instead of staying blank.
            if (result.isFailure) { isLoading.value = false }
        }
    }

    // Poll for new messages every 5 seconds
    LaunchedEffect(Unit) {
        // loadMessages only launches its own coroutine and returns at once, so the first poll
        // follows five seconds later while the initial fetch runs separately.
        loadMessages()
        while (true) {
            delay(5000)
            // If the list ends with id 42, the poll requests messages after 42. An empty list
            // falls back to 0.
            val lastId = messages.value.lastOrNull()?.id ?: 0
            // A failed poll is ignored and the loop tries again on the next tick. The loop ends
            // only when the effect is cancelled as the screen leaves composition.
            val result = withContext(Dispatchers.IO) { fetchNewMessages(lastId) }
            if (result.isSuccess) {
                val newMsgs = result.getOrNull() ?: emptyList()
                if (newMsgs.isNotEmpty()) {
                    // Assigning a new list triggers recomposition, and the size change restarts
                    // the auto-scroll effect below.
                    messages.value = messages.value + newMsgs
                    // Messages are marked read only when a poll actually brought something new.
                    withContext(Dispatchers.IO) { markMessagesRead() }
                }
            }
        }
    }

    // Auto-scroll to bottom when new messages arrive
    LaunchedEffect(messages.value.size) {
        // Keyed on the size, so the effect reruns only when the count changes. The empty check
        // avoids scrolling to index -1.
        if (messages.value.isNotEmpty()) {
            // With 10 messages this scrolls to index 9, the last and newest item.
            listState.animateScrollToItem(messages.value.size - 1)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(brush = Brush.verticalGradient(listOf(darkBackground, cardBackground, darkBackground))),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Top bar
            TopAppBar(
                title = { Text("Поддержка", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = textPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )

            // Messages
            if (messages.value.isEmpty() && !isLoading.value) {
                // Shown only when loading has finished and the list is still empty. While loading,
                // the empty LazyColumn holds the space instead.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    Text("Напишите нам — мы ответим!", color = textSecondary, fontSize = 16.sp)
                }
            } else {
                // weight(1f) gives the list all the height left between the top bar and the input
                // row.
                LazyColumn(
                    modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                    reverseLayout = false,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(messages.value) { msg ->
                        ChatBubble(msg)
                    }
                }
            }

            // Input bar
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The field grows to at most three lines, and the weight leaves room for the send
                // button.
                OutlinedTextField(
                    value = inputText.value,
                    onValueChange = { inputText.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Написать сообщение...", color = textSecondary) },
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = textPrimary, unfocusedTextColor = textPrimary, focusedBorderColor = russianGold, unfocusedBorderColor = surfaceLight, cursorColor = russianGold),
                    shape = RoundedCornerShape(20.dp),
                    maxLines = 3
                )
                Spacer(modifier = Modifier.width(8.dp))
                IconButton(
                    onClick = {
                        val text = inputText.value.trim()
                        if (text.isNotEmpty()) {
                            // The field is cleared before the send coroutine starts, so it empties
                            // right away.
                            inputText.value = ""
                            scope.launch {
                                // The scope and the message and loading holders are passed along,
                                // so sendMessage works on the same state the screen renders.
                                sendMessage(text, scope, messages, isLoading)
                            }
                        }
                    }
                ) {
                    Icon(Icons.Default.Send, contentDescription = "Отправить", tint = russianGold)
                }
            }
        }
    }
}

@Composable
private fun ChatBubble(msg: ChatMsg) {
    // This flag alone decides alignment, corner shape, colour and whether the sender label
    // appears.
    val isAdmin = msg.isFromAdmin
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isAdmin) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        // The 4dp corner sits at the bottom on the sender's side: bottom-start for admin bubbles
        // on the left, bottom-end for the user's bubbles on the right.
        Card(
        modifier = Modifier.widthIn(max = 280.dp),
        shape = RoundedCornerShape(
            topStart = 16.dp, topEnd = 16.dp,
            bottomStart = if (isAdmin) 4.dp else 16.dp,
            bottomEnd = if (isAdmin) 16.dp else 4.dp
        ),
        colors = CardDefaults.cardColors(
            containerColor = if (isAdmin) surfaceLight else russianRed.copy(alpha = 0.8f)
        )
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // Only admin messages get a sender label above the text.
            if (isAdmin) {
                Text("Поддержка", color = russianGold, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                Spacer(modifier = Modifier.height(2.dp))
            }
            Text(
                msg.message,
                color = textPrimary,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The raw createdAt string is shortened for display and is not parsed as a date.
            Text(
                formatChatTime(msg.createdAt),
                color = textSecondary.copy(alpha = 0.7f),
                fontSize = 10.sp
            )
        }
    }
    }
}

/**
 * Replaces every "T" with a space and keeps the first 16 characters. For an input in the
 * yyyy-MM-ddTHH:mm:ss shape, that leaves the date plus hours and minutes. Shorter strings come
 * back with only the replacement applied.
 */
private fun formatChatTime(iso: String): String {
    return try {
        val clean = iso.replace("T", " ")
        // The length check keeps substring(0, 16) within bounds.
        if (clean.length >= 16) clean.substring(0, 16) else clean
    } catch (e: Exception) { iso }
}
