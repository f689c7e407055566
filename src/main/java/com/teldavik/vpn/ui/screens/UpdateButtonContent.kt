/*
 * Supplies the row content for an update button, reading the shared downloading flag on each
 * composition: while it is true the row shows a small white spinner, a gap and the downloading
 * text, otherwise only the update label.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class UpdateButtonContent(
    private val downloading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading value here subscribes this content to the state, so setting the flag elsewhere
        // redraws the button.
        val isDownloading = downloading.value
        if (isDownloading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(12.dp))
            Text("Скачивание...", fontSize = 16.sp)
        } else {
            Text("Обновить", fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}
