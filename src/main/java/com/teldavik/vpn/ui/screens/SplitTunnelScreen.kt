/*
 * Lists installed apps, each with a switch, under a master switch for split tunnelling. The master
 * switch and the chosen package set start from SettingsManager. The app list starts empty with
 * loading set to true and is filled by loadInstalledApps on the IO dispatcher when the screen
 * first composes. Until loading is false, a centred spinner stands in for the list. Rows come from
 * ItemsContent, which gets the current list and the shared selectedApps state.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.data.SettingsManager
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What this screen saves, the flag and the chosen packages, is what TeldavikVpnService applies.
 */
@Composable
fun SplitTunnelScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Both reads happen once each time the screen enters composition; remember keeps them from
    // running again on recomposition.
    val enabled = remember { mutableStateOf(SettingsManager.isSplitTunnelingEnabled()) }
    val selectedApps = remember { mutableStateOf(SettingsManager.getVpnApps()) }
    val apps = remember { mutableStateOf<List<AppItem>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }

    // Keyed on Unit, so the scan runs once while the screen stays in composition, and it is
    // cancelled if the screen leaves before it finishes.
    LaunchedEffect(Unit) {
        // The scan runs off the main thread and receives the apps and loading holders, which the
        // spinner branch below depends on.
        withContext(Dispatchers.IO) { loadInstalledApps(context, apps, loading) }
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        TopAppBar(
            title = { Text("Раздельное туннелирование", color = MaterialTheme.colorScheme.onBackground) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = russianGold)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Через VPN только выбранные приложения",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 15.sp
            )
            // SplitTunnelEnabledListener receives the enabled holder, so the switch position
            // changes through that listener.
            Switch(
                checked = enabled.value,
                onCheckedChange = SplitTunnelEnabledListener(enabled),
                colors = SwitchDefaults.colors(checkedTrackColor = russianRed)
            )
        }
        if (loading.value) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = russianGold)
            }
        } else {
            // The list is read once per recomposition, so the count, keys and content types below
            // all see the same list.
            val list = apps.value
            LazyColumn(modifier = Modifier.padding(horizontal = 16.dp)) {
                // Each item is keyed by its packageName, so rows keep their state across list
                // changes; LazyColumn needs unique keys, so a package may appear only once.
                // contentType is null for every item.
                items(
                    count = list.size,
                    key = ItemsKeyAt({ (it as AppItem).packageName }, list),
                    contentType = ItemsContentTypeAt(ItemsNullContentType, list)
                ) { index ->
                    ItemsContent(list, selectedApps)(this, index)
                }
            }
        }
    }
}
