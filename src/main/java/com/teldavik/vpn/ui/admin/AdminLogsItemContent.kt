/*
 * Renders one entry of an admin log list as a card. It reads the item at the given index as a
 * JSONObject, colors the log level, and shows a shortened device id, a trimmed timestamp and a
 * monospace message. The class is a composable function of a LazyItemScope and an index, which
 * fits a lazy list's per-item content slot.
 */
package com.teldavik.vpn.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.ui.theme.greenConnected
import com.teldavik.vpn.ui.theme.orangeConnecting
import com.teldavik.vpn.ui.theme.russianRed
import org.json.JSONObject

internal class AdminLogsItemContent(private val items: List<Any?>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, and the item must be a non-null JSONObject, or the cast
        // throws.
        val log = items[index] as JSONObject
        val level = log.optString("level")
        // The match is exact and case-sensitive, so "error" or a missing level (optString gives
        // "") falls to else and shows green.
        val levelColor = when (level) {
            "ERROR", "FATAL" -> russianRed
            "WARN" -> orangeConnecting
            "DEBUG" -> Color.Gray
            else -> greenConnected
        }
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(modifier = Modifier.padding(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        level,
                        color = levelColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.width(8.dp))
                    // The device id is cut to its first 20 characters and is empty when absent.
                    Text(
                        log.optString("device_id", "").take(20),
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                    // A weighted spacer takes the row's leftover width, which pushes the timestamp
                    // to the right edge.
                    Spacer(Modifier.weight(1f))
                    Text(
                        log.optString("created_at", "").replace("T", " ").take(16),
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                }
                Spacer(Modifier.height(4.dp))
                // Long messages are capped at 200 characters so one entry cannot grow the card
                // without bound.
                Text(
                    log.optString("message").take(200),
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                    color = MaterialTheme.colorScheme.onSurface,
                    lineHeight = 16.sp
                )
            }
        }
    }
}
