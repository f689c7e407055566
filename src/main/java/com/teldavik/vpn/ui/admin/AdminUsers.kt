/*
 * Shows an admin screen listing users, with the total count in the top bar, a back button that
 * calls onBack, and a spinner until the first load finishes. The three state holders are created
 * here and passed to loadAdminUsers, which fills them from a background fetch. They are also
 * passed to AdminUsersItemContent for each row. The screen moves from spinner to list only when
 * loadAdminUsers clears the loading flag.
 */
package com.teldavik.vpn.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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

@Composable
fun AdminUsers(onBack: () -> Unit) {
    // Raw JSON objects, one per user. The list stays empty until a load publishes an array.
    val users = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Count shown in the title. It stays 0 if the fetch returns null or the response has no
    // "total" field.
    val total = remember { mutableIntStateOf(0) }
    // Starts true, so the spinner covers the time before the first fetch completes.
    val loading = remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once per entry into composition. The fetch is launched in the
    // remembered scope rather than in this effect's own coroutine.
    LaunchedEffect(Unit) {
        loadAdminUsers(scope, total, users, loading)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopAppBar(
            title = { Text("Пользователи (${total.intValue})", color = MaterialTheme.colorScheme.onBackground) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = null)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent
            )
        )

        if (loading.value) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = russianGold)
            }
        } else {
            LazyColumn(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Row count follows users.value.size. AdminUsersItemContent returns a function
                // that is then applied to this item scope and index.
                items(users.value.size) { index ->
                    AdminUsersItemContent(users.value, scope, total, users, loading)(this, index)
                }
            }
        }
    }
}

// Fetches the user list off the main thread and publishes total, users and the loading flag.
internal fun loadAdminUsers(
    scope: CoroutineScope,
    total: MutableIntState,
    users: MutableState<List<JSONObject>>,
    loading: MutableState<Boolean>
) {
    scope.launch {
        // A null result skips both updates, leaving total and users at their previous values.
        val data = withContext(Dispatchers.IO) { adminUsersLoadData() }
        if (data != null) {
            total.intValue = data.optInt("total")
            val arr = data.optJSONArray("users")
            if (arr != null) {
                // Copies the array by index; an array of length 3 maps indices 0, 1 and 2.
                users.value = (0 until arr.length()).map { arr.getJSONObject(it) }
            }
        }
        // Cleared after either outcome, so a null result shows an empty list rather than an
        // endless spinner.
        loading.value = false
    }
}
