/*
 * Shows the settings list: a dark-theme switch and a row that opens split tunnelling. Both sit
 * inside SettingsCard, the shared card-and-row container also used by the profile screen. The
 * switch starts from SettingsManager. Each toggle goes through DarkThemeSwitchListener, which
 * updates the local state, saves the choice and notifies the caller through onDarkThemeChanged.
 * The split tunnelling row only forwards the tap to onOpenSplitTunnel.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.data.SettingsManager
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenSplitTunnel: () -> Unit,
    onDarkThemeChanged: (Boolean) -> Unit
) {
    // This is read from SettingsManager once, when the screen enters composition; remember stops
    // it from being reloaded on recomposition.
    val darkTheme = remember { mutableStateOf(SettingsManager.isDarkTheme()) }
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        TopAppBar(
            title = { Text("Настройки", color = MaterialTheme.colorScheme.onBackground) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = russianGold)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
        Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SettingsCard {
                // weight(1f) pushes the switch to the far end; this is possible because
                // SettingsCard gives its content a RowScope.
                Text("Тёмная тема", modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp)
                // The listener writes darkTheme itself, so the switch position changes only
                // through that call.
                Switch(
                    checked = darkTheme.value,
                    onCheckedChange = DarkThemeSwitchListener(onDarkThemeChanged, darkTheme),
                    colors = SwitchDefaults.colors(checkedTrackColor = russianRed)
                )
            }
            // The caller's modifier carries the click handler, and SettingsCard applies it after
            // fillMaxWidth.
            SettingsCard(Modifier.clickable(onClick = onOpenSplitTunnel)) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Раздельное туннелирование", color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp)
                    Text("Выбрать приложения, которые идут через VPN", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
            }
        }
    }
}

/**
 * Wraps content in a full-width rounded card holding a padded, vertically centred Row. Content is
 * a RowScope lambda so callers can use weight.
 */
@Composable
internal fun SettingsCard(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // The card's own fillMaxWidth comes first and the caller's modifiers follow it, so a caller's
    // clickable covers the whole card width.
    Card(
        modifier = Modifier.fillMaxWidth().then(modifier),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        // The 16dp padding sits inside the card, so the whole card area reacts to clicks and not
        // only the padded row.
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically, content = content)
    }
}
