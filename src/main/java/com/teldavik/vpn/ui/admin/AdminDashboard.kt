/*
 * Loads the admin totals and the VPS load history once, then shows them as four stat cards, a
 * status line with a line chart, and three buttons that only call the given callbacks. Both
 * fetches run on the IO dispatcher, one after the other, and write into remembered state. The
 * screen therefore first draws zeros and "no data", then recomposes as each result arrives.
 */
package com.teldavik.vpn.ui.admin

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The admin tab: the server's totals, the VPS load over the last 24 hours, and the three admin
 * screens.
 */
@Composable
fun AdminDashboard(
    onOpenUsers: () -> Unit,
    onOpenChat: () -> Unit,
    onOpenLogs: () -> Unit
) {
    // This starts as an empty object, so every optInt below reads 0 until data arrives.
    val dashboard = remember { mutableStateOf(JSONObject()) }
    val history = remember { mutableStateOf<List<JSONObject>>(emptyList()) }

    // Keyed on Unit, so the loading runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        // History is fetched only after the dashboard call returns, so a slow first call also
        // delays the chart.
        dashboard.value = withContext(Dispatchers.IO) { fetchDashboard() }
        history.value = withContext(Dispatchers.IO) { fetchVpsHistory() }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Админ-панель", color = russianGold, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            StatCard("Пользователи", dashboard.value.optInt("users_total"), Modifier.weight(1f))
            StatCard("Активные", dashboard.value.optInt("users_active"), Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            StatCard("Сообщения", dashboard.value.optInt("messages_total"), Modifier.weight(1f))
            StatCard("Логи", dashboard.value.optInt("logs_total"), Modifier.weight(1f))
        }
        DashboardCard(Modifier.fillMaxWidth()) {
            Text("VPS за 24 часа", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            // The last element is taken as the newest sample, so this line depends on the order
            // the server returns.
            val last = history.value.lastOrNull()
            Text(
                if (last == null) "Нет данных"
                else "Нагрузка ${last.optDouble("load")} · Память ${last.optInt("mem_used_mb")} / ${last.optInt("mem_total_mb")} МБ",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp
            )
            // Load over time, scaled to the highest sample.
            val loads = history.value.map { it.optDouble("load").toFloat() }
            // Two samples are needed to draw one segment. With 0 or 1 the chart is skipped, which
            // also keeps step from dividing by zero.
            if (loads.size > 1) {
                Canvas(modifier = Modifier.fillMaxWidth().height(60.dp)) {
                    // The 0.01 floor stops a division by zero when every load is 0. In that case
                    // every point sits on the bottom edge.
                    val top = loads.max().coerceAtLeast(0.01f)
                    // Samples are evenly spaced: 5 samples on a 400 px width give step 100, so x
                    // runs 0, 100, 200, 300, 400.
                    val step = size.width / (loads.size - 1)
                    for (i in 1 until loads.size) {
                        // y is flipped because canvas y grows downward. A load of 2 with top 4
                        // lands at half height, and the maximum lands at 0.
                        drawLine(
                            russianGold,
                            Offset((i - 1) * step, size.height * (1 - loads[i - 1] / top)),
                            Offset(i * step, size.height * (1 - loads[i] / top)),
                            strokeWidth = 2.dp.toPx()
                        )
                    }
                }
            }
        }
        AdminButton("Пользователи", onOpenUsers)
        AdminButton("Чат поддержки", onOpenChat)
        AdminButton("Логи клиента", onOpenLogs)
    }
}

@Composable
private fun StatCard(title: String, value: Int, modifier: Modifier) {
    DashboardCard(modifier) {
        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Text("$value", color = MaterialTheme.colorScheme.onSurface, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Wraps the content in a 12 dp rounded surface card with 14 dp inner padding and stacks the
 * children in a column.
 */
@Composable
private fun DashboardCard(modifier: Modifier, content: @Composable () -> Unit) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(modifier = Modifier.padding(14.dp)) { content() }
    }
}

/**
 * A full-width 48 dp red button that only calls onClick.
 */
@Composable
private fun AdminButton(title: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(48.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = russianRed)
    ) {
        Text(title, fontSize = 15.sp)
    }
}
