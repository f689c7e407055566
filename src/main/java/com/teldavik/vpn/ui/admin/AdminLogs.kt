/*
 * Shows an admin screen of client log records, held as JSON objects and filtered by a level chosen
 * from a row of chips. Local Compose state holds the record list, a loading flag and the selected
 * level. The nested load function sets the flag, fetches on a coroutine and writes the list back
 * only if the level still matches. Selecting a chip updates the level before calling load, and the
 * body shows either a spinner or a lazy list of cards built from each record's fields.
 */
package com.teldavik.vpn.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

@Composable
fun AdminLogs(onBack: () -> Unit) {
    // Records are kept as raw JSONObject values and read with optString defaults at render time,
    // so a record missing a key still renders with an empty or default field.
    var logs by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Starts true so the spinner shows on first composition, before the initial load finishes.
    var loading by remember { mutableStateOf(true) }
    // Null stands for the unfiltered choice and is passed to fetchAdminLogs as it is.
    var selectedLevel by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // The null entry comes first and gives the chip for all levels; the order of this list is the
    // order of the chips.
    val levels = listOf(null, "INFO", "DEBUG", "WARN", "ERROR", "FATAL")

    // The default argument reads selectedLevel at call time, so the argument-free call from
    // LaunchedEffect uses whatever level is current then.
    fun load(level: String? = selectedLevel) {
        loading = true
        scope.launch {
            // The fetch runs on the IO dispatcher and the whole list is replaced with its result,
            // unless another level has been chosen meanwhile; loading is cleared only after that
            // assignment.
            val result = withContext(Dispatchers.IO) { fetchAdminLogs(level) }
            // Example: tapping WARN then ERROR quickly starts two fetches. If WARN's result
            // arrives first it is dropped because selectedLevel is already ERROR, and the spinner
            // stays until ERROR's result is stored.
            if (level == selectedLevel) {
                logs = result
                loading = false
            }
        }
    }

    // Keyed on Unit, this runs once when the screen enters composition and fetches with the
    // initial null level.
    LaunchedEffect(Unit) { load() }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        TopAppBar(
            title = { Text("Логи клиента") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )

        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // onClick assigns selectedLevel before calling load(lvl), so the check inside load
            // compares against the new level. Tapping the chip that is already selected refetches
            // the same level.
            levels.forEach { lvl ->
                FilterChip(
                    selected = selectedLevel == lvl,
                    onClick = {
                        selectedLevel = lvl
                        load(lvl)
                    },
                    label = { Text(lvl ?: "Все", fontSize = 12.sp) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = russianRed.copy(alpha = 0.2f),
                        selectedLabelColor = russianRed
                    )
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        // While loading, the whole list is replaced by the spinner, so earlier records vanish
        // during every refetch.
        if (loading) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = russianGold)
            }
        } else {
            LazyColumn(
                Modifier.padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Items are keyed by position only, since no key function is given.
                items(logs) { log ->
                    val level = log.optString("level", "INFO")
                    // A missing level reads as INFO. Like any level not listed here, it falls to
                    // the else branch and takes the default text color.
                    val color = when (level) {
                        "ERROR", "FATAL" -> russianRed
                        "WARN" -> russianGold
                        "DEBUG" -> Color.Gray
                        else -> MaterialTheme.colorScheme.onBackground
                    }

                    Card(
                        Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                    ) {
                        Column(Modifier.padding(10.dp)) {
                            Row {
                                Box(
                                    Modifier
                                        .background(color.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
                                        .padding(horizontal = 6.dp, vertical = 1.dp)
                                ) {
                                    // The badge shows the level text as read, so an unlisted level
                                    // still appears verbatim in the default color.
                                    Text(level, fontSize = 10.sp, color = color)
                                }
                                Spacer(Modifier.width(6.dp))
                                Text(
                                    log.optString("source", ""),
                                    fontSize = 10.sp,
                                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
                                )
                                // The weighted spacer takes the remaining row width, pushing
                                // app_version to the right edge.
                                Spacer(Modifier.weight(1f))
                                Text(
                                    log.optString("app_version", ""),
                                    fontSize = 10.sp,
                                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.3f)
                                )
                            }
                            Spacer(Modifier.height(4.dp))
                            // The message shares the level's color, so errors stand out in both
                            // the badge and the body.
                            Text(log.optString("message", ""), fontSize = 12.sp, color = color)

                            // Passing null as the fallback lets an absent extra skip the whole
                            // block, instead of drawing an empty line.
                            val extra = log.optString("extra", null)
                            if (!extra.isNullOrEmpty()) {
                                Spacer(Modifier.height(2.dp))
                                // Only the first 200 characters are shown, and longer extra text
                                // is cut without any marker.
                                Text(
                                    extra.take(200),
                                    fontSize = 10.sp,
                                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.4f),
                                    fontFamily = FontFamily.Monospace
                                )
                            }

                            // Keeps only the first 19 characters of client_time. A 25-character
                            // value loses its last 6, while a shorter value shows unchanged.
                            Text(
                                log.optString("client_time", "").take(19),
                                fontSize = 9.sp,
                                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.3f)
                            )
                        }
                    }
                }
            }
        }
    }
}
