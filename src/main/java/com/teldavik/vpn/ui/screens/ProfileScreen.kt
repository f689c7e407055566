/*
 * Renders the profile menu: a card with the signed-in user's name and email read from ApiClient,
 * tappable rows that each call one navigation callback, and the app version at the bottom. The
 * screen keeps no state of its own. It reads ApiClient when it composes and hands every action to
 * the caller. Rows reuse SettingsCard from the settings screen, so both screens share one card
 * style.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.api.ApiClient
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed

@Composable
fun ProfileScreen(
    onAbout: () -> Unit,
    onLegal: () -> Unit,
    onSupport: () -> Unit,
    onSettings: () -> Unit,
    onLogout: () -> Unit,
    appVersion: String
) {
    // verticalScroll keeps the last rows and the version reachable on short screens. spacedBy puts
    // 10dp between every child, including the title and the card.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Профиль", color = russianGold, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // The name line is skipped when userName is null, empty or only whitespace, and
                // the card then shows just the email.
                ApiClient.userName?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                }
                // A null email renders as an empty line rather than failing.
                Text(ApiClient.userEmail ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
            }
        }
        ProfileRow(Icons.Default.Info, "О приложении", onAbout)
        ProfileRow(Icons.Default.Description, "Документы", onLegal)
        ProfileRow(Icons.Default.SupportAgent, "Поддержка", onSupport)
        ProfileRow(Icons.Default.Settings, "Настройки", onSettings)
        // The logout row passes russianRed to override the default gold tint; the other four rows
        // keep the default.
        ProfileRow(Icons.Default.ExitToApp, "Выйти", onLogout, russianRed)
        Spacer(Modifier.height(8.dp))
        Text("Версия $appVersion", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}

/**
 * Builds one menu row in which the whole card is clickable. The icon has no content description,
 * so accessibility services read only the title text.
 */
@Composable
private fun ProfileRow(icon: ImageVector, title: String, onClick: () -> Unit, tint: Color = russianGold) {
    // The clickable modifier goes into SettingsCard, which applies it after fillMaxWidth, so the
    // full card width responds to taps.
    SettingsCard(Modifier.clickable(onClick = onClick)) {
        Icon(icon, contentDescription = null, tint = tint)
        Spacer(Modifier.width(16.dp))
        Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp)
    }
}
