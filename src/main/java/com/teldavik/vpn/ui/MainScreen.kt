/*
 * Draws the VPN main screen in Jetpack Compose from a VpnState and traffic counters supplied by
 * the caller, and reports taps through onToggle without changing any state itself. Two coroutine
 * loops drive it: one polls getElapsedTime once a second while connected, and one advances
 * animTime about every 16 ms. The pulse, drift, glow and ringRot values derived from animTime feed
 * every Canvas, so each tick recomposes and redraws the animations. The state picks one colour
 * that is shared by the ring, the shield icon and the button label. A card below lists fixed
 * server lines and the status, plus speeds and totals formatted by the two helpers, but only when
 * connected.
 */
package com.teldavik.vpn.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.VpnState
import com.teldavik.vpn.ui.theme.cardBackground
import com.teldavik.vpn.ui.theme.darkBackground
import com.teldavik.vpn.ui.theme.greenConnected
import com.teldavik.vpn.ui.theme.orangeConnecting
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed
import com.teldavik.vpn.ui.theme.textPrimary
import com.teldavik.vpn.ui.theme.textSecondary
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Scales a byte count in steps of 1024. Kilobytes use integer division and truncate, so 1536 gives
 * 1 КБ, while megabytes keep one decimal (1572864 gives 1.5 МБ) and gigabytes keep two.
 * String.format uses the default locale, so the decimal separator may be a comma.
 */
private fun formatBytes(bytes: Long): String = when {
    bytes < 1024 -> "$bytes Б"
    bytes < 1024 * 1024 -> "${bytes / 1024} КБ"
    bytes < 1024 * 1024 * 1024 -> "%.1f МБ".format(bytes / (1024.0 * 1024.0))
    else -> "%.2f ГБ".format(bytes / (1024.0 * 1024.0 * 1024.0))
}

/**
 * Uses the same 1024 scale for a per-second rate but stops at megabytes: 3145728 gives 3.0 МБ/с,
 * and any larger rate also stays in МБ/с rather than moving to a bigger unit.
 */
private fun formatSpeed(bytesPerSec: Long): String = when {
    bytesPerSec < 1024 -> "$bytesPerSec Б/с"
    bytesPerSec < 1024 * 1024 -> "${bytesPerSec / 1024} КБ/с"
    else -> "%.1f МБ/с".format(bytesPerSec / (1024.0 * 1024.0))
}

/**
 * The caller owns the counters and must pass new values to refresh them. The zero defaults only
 * show up as long as nothing else is passed, and the stats row that uses them is drawn only in the
 * CONNECTED state.
 */
@Composable
fun MainScreen(
    vpnState: VpnState,
    onToggle: () -> Unit,
    getElapsedTime: () -> String,
    txBytes: Long = 0,
    rxBytes: Long = 0,
    txSpeed: Long = 0,
    rxSpeed: Long = 0
) {
    // Kept across recompositions and written only by the effect below. It starts at zeros so the
    // label has text before the first poll.
    var elapsedTime by remember { mutableStateOf("00:00:00") }

    // Keyed on vpnState, so each state change cancels the running loop and starts a new one.
    // Inside one run vpnState is fixed, so the loop either polls until it is cancelled or never
    // runs at all, and the reset after it applies to every other state.
    LaunchedEffect(vpnState) {
        while (vpnState == VpnState.CONNECTED) {
            elapsedTime = getElapsedTime()
            delay(1000)
        }
        if (vpnState != VpnState.CONNECTED) {
            elapsedTime = "00:00:00"
        }
    }

    // Acts as an animation clock in roughly seconds. Because delay(16) is a minimum wait, animTime
    // can fall behind wall time, and the motion slows under load instead of skipping frames.
    var animTime by remember { mutableFloatStateOf(0f) }
    // Keyed on Unit, so it starts once and is not restarted by state changes. It ends only when
    // MainScreen leaves the composition.
    LaunchedEffect(Unit) {
        while (true) {
            delay(16)
            animTime += 0.016f
        }
    }

    // The when is exhaustive over VpnState, so adding a state forces a colour choice here.
    val ringColor = when (vpnState) {
        VpnState.CONNECTED -> greenConnected
        VpnState.CONNECTING, VpnState.DISCONNECTING -> orangeConnecting
        VpnState.DISCONNECTED -> russianRed
    }
    // pulse swings between 0.7 and 1.3. drift repeats every 8 units of animTime (0.125 per unit,
    // taken mod 1). glow stays between 0.03 and 0.12. ringRot makes a full turn every 3 units at
    // 120 degrees per unit.
    val pulse = (1.0 + sin(animTime * 1.2) * 0.3).toFloat()
    val drift = (animTime * 0.125f) % 1f
    val glow = (0.075 + sin(animTime * 1.5) * 0.045).toFloat()
    val ringRot = (animTime * 120f) % 360f

    // Dark mode is inferred by comparing the theme background with the dark palette colour, so a
    // dark scheme with any other background is treated as light.
    val isDark = MaterialTheme.colorScheme.background == darkBackground
    val bg = MaterialTheme.colorScheme.background
    val bg2 = if (isDark) cardBackground else Color(0xFFEEF0F2)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(bg, bg2, bg)))
    ) {
        // Fades the particles and ornaments to 40% on a light background.
        val particleAlphaMul = if (isDark) 1f else 0.4f
        // Floating background particles and side ornaments
        Canvas(modifier = Modifier.fillMaxSize()) {
            for (i in 0 until 16) {
                // Positions are fixed per index: the multipliers spread the 16 indices and the
                // modulo folds them into the canvas. For example, i = 2 gives bx = (146 + 31) %
                // width, which is 177 px on any canvas wider than 177 px.
                val bx = ((i * 73 + 31) % size.width.toInt()).toFloat()
                val by = ((i * 97 + 17) % size.height.toInt()).toFloat()
                // Each particle wobbles up to 15 px sideways and 20 px vertically, phase-shifted
                // by its index so the particles do not move in step.
                val dx = sin((drift + i * 0.3f) * PI * 2).toFloat() * 15f
                val dy = cos((drift + i * 0.5f) * PI * 2).toFloat() * 20f
                // Alpha oscillates between 0.02 and 0.10 before the theme multiplier is applied.
                // The radius cycles through 2, 3 and 4 px by i % 3.
                val a = (0.02f + (sin((drift + i * 0.2f) * PI * 2).toFloat() + 1f) / 2f * 0.08f) * particleAlphaMul
                drawCircle(russianGold.copy(alpha = a), (i % 3 + 2).toFloat(), Offset(bx + dx, by + dy))
            }
            // Six ornaments alternate between the left (8%) and right (92%) edges, stepping down
            // 16% of the height each time, from 8% to 88%.
            for (i in 0 until 6) {
                val x = if (i % 2 == 0) size.width * 0.08f else size.width * 0.92f
                val y = size.height * (0.08f + i * 0.16f)
                val sw = sin(drift * PI * 2 + i).toFloat() * 12f
                // Odd ornaments use 2 - pulse, so when one side is at 1.3 scale the other is at
                // 0.7, and the two sides breathe in opposite phase.
                val p = if (i % 2 == 0) pulse else 2f - pulse
                val fg = glow * particleAlphaMul
                drawCircle(russianRed.copy(alpha = fg * 1.5f), 14f * p, Offset(x + sw, y))
                drawCircle(russianGold.copy(alpha = fg), 6f * p, Offset(x + sw, y))
                // Even and odd ornaments turn their petals in opposite directions, by at most 18
                // degrees over one drift cycle.
                val ro = (if (i % 2 == 0) drift else -drift) * 360f * 0.05f
                // Places five petals 72 degrees apart on a radius of 20 px times the pulse scale,
                // offset by a further 30 degrees for each ornament.
                for (pp in 0 until 5) {
                    val pa = Math.toRadians((pp * 72 + ro + i * 30f).toDouble())
                    drawCircle(
                        russianRed.copy(alpha = fg),
                        7f * p,
                        Offset(x + sw + (20f * p * cos(pa)).toFloat(), y + (20f * p * sin(pa)).toFloat())
                    )
                }
            }
        }

        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(48.dp))
            Text("МАРФУША", style = MaterialTheme.typography.headlineLarge, color = russianGold, fontWeight = FontWeight.Bold, letterSpacing = 4.sp)
            Text("защита без границ", style = MaterialTheme.typography.bodyMedium, color = textSecondary, letterSpacing = 2.sp)

            Spacer(modifier = Modifier.weight(1f))

            // Stacks the ring canvas behind a 190 dp circular button. The button's clickable is
            // enabled only in DISCONNECTED and CONNECTED, so taps during a transition are ignored.
            // Its indication is null, so a tap shows no ripple.
            Box(modifier = Modifier.size(240.dp), contentAlignment = Alignment.Center) {
                // Status ring with glow, inner gold ring and orbiting dots
                Canvas(modifier = Modifier.size(240.dp)) {
                    // The halo radius reaches 10 px past the edge of the canvas, and its alpha
                    // follows glow.
                    drawCircle(ringColor.copy(alpha = glow), size.minDimension / 2 + 10f)
                    drawCircle(ringColor.copy(alpha = 0.1f), size.minDimension / 2)
                    // With no topLeft or size, drawArc uses the whole canvas, and a 360 degree
                    // sweep from -90 draws a full circle that starts at the top.
                    drawArc(ringColor, -90f, 360f, false, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round))
                    // The gold inner ring is inset 8 dp on every side, which is why 16 dp is
                    // subtracted from both the width and the height.
                    drawArc(
                        russianGold.copy(alpha = 0.3f), -90f, 360f, false,
                        topLeft = Offset(8.dp.toPx(), 8.dp.toPx()),
                        size = size.copy(width = size.width - 16.dp.toPx(), height = size.height - 16.dp.toPx()),
                        style = Stroke(width = 1.dp.toPx())
                    )
                    // During a transition the dots spin with ringRot. In other states they advance
                    // at most 36 degrees per drift cycle.
                    val dr = if (vpnState == VpnState.CONNECTING || vpnState == VpnState.DISCONNECTING) ringRot else drift * 36f
                    for (i in 0 until 12) {
                        // Draws twelve dots 30 degrees apart, with the -90 putting dot 0 at the
                        // top, on a radius 2 px outside the ring. Their alpha runs from 0.2 to
                        // 0.5.
                        val a = Math.toRadians((i * 30 - 90 + dr).toDouble())
                        val r = size.minDimension / 2 + 2f
                        val da = 0.2f + (sin((drift + i * 0.15f) * PI * 2).toFloat() + 1f) / 2f * 0.3f
                        drawCircle(
                            russianGold.copy(alpha = da),
                            3f,
                            Offset((size.width / 2 + r * cos(a)).toFloat(), (size.height / 2 + r * sin(a)).toFloat())
                        )
                    }
                }

                // Inner button
                Box(
                    modifier = Modifier
                        .size(190.dp)
                        .shadow(16.dp, CircleShape)
                        .clip(CircleShape)
                        .background(
                            Brush.radialGradient(
                                if (isDark) listOf(Color(0xFF1E2A4A), cardBackground)
                                else listOf(Color(0xFF1E2A4A), cardBackground)
                            )
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onToggle,
                            enabled = vpnState == VpnState.DISCONNECTED || vpnState == VpnState.CONNECTED
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Animated icon
                        Canvas(modifier = Modifier.size(50.dp)) {
                            // Every shield and glyph coordinate is a fraction of the 50 dp canvas,
                            // so the icon scales with it.
                            val w = size.width; val h = size.height
                            // Shield outline — smooth bezier shape (heart-inverted, curved sides)
                            val sp = Path().apply {
                                // Start top center, curve down both sides, bottom tip
                                moveTo(w/2, 0f) // top center
                                // Right curve
                                cubicTo(w*0.8f, 0f, w, h*0.1f, w, h*0.35f)
                                cubicTo(w, h*0.7f, w/2, h, w/2, h) // bottom tip
                                // Left curve (mirror)
                                cubicTo(w/2, h, 0f, h*0.7f, 0f, h*0.35f)
                                // This curve closes the outline back at the top centre and mirrors
                                // the first right-hand curve.
                                cubicTo(0f, h*0.1f, w*0.2f, 0f, w/2, 0f)
                                close()
                            }
                            // The fill alpha follows glow: 0.2 + 3 × glow runs from about 0.29 to
                            // 0.56. The outline is then stroked on top in the full colour.
                            drawPath(sp, ringColor.copy(alpha = 0.2f + glow * 3f))
                            drawPath(sp, ringColor, style = Stroke(width = 2.dp.toPx()))
                            if (vpnState == VpnState.CONNECTED) {
                                // Connected: checkmark ✓
                                val c = Path().apply {
                                    // Draws a short stroke down to the low point, then a longer
                                    // rise to the upper right.
                                    moveTo(w*0.3f, h*0.5f)
                                    lineTo(w*0.45f, h*0.65f)
                                    lineTo(w*0.7f, h*0.35f)
                                }
                                drawPath(c, ringColor, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round))
                            } else if (vpnState == VpnState.DISCONNECTED) {
                                // Disconnected: lightning ⚡
                                val b = Path().apply {
                                    // Draws a zig-zag bolt: down-left, across to the right, then
                                    // down-left again.
                                    moveTo(w*0.55f, h*0.2f)
                                    lineTo(w*0.4f, h*0.5f)
                                    lineTo(w*0.55f, h*0.5f)
                                    lineTo(w*0.45f, h*0.8f)
                                }
                                drawPath(b, ringColor, style = Stroke(width = 2.5f.dp.toPx(), cap = StrokeCap.Round))
                            } else {
                                // Connecting / disconnecting: rotating arc
                                rotate(ringRot) {
                                    // Draws a quarter arc in the central 60% of the icon. It is
                                    // rotated about the canvas centre by ringRot, so it spins once
                                    // every 3 units of animTime.
                                    drawArc(ringColor, 0f, 90f, false,
                                        topLeft = Offset(w*0.2f, h*0.2f),
                                        size = Size(w*0.6f, h*0.6f),
                                        style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round)
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = when (vpnState) {
                                VpnState.CONNECTED -> "Защищено"
                                VpnState.CONNECTING -> "Подключение..."
                                VpnState.DISCONNECTING -> "Отключение..."
                                VpnState.DISCONNECTED -> "Подключить"
                            },
                            color = ringColor,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
            // Shows the polled elapsed time, or zeros whenever the state is not CONNECTED.
            Spacer(modifier = Modifier.height(28.dp))
            Text(elapsedTime, style = MaterialTheme.typography.titleLarge, color = textPrimary, fontWeight = FontWeight.Light, letterSpacing = 3.sp)

            Spacer(modifier = Modifier.weight(1f))

            // The card uses the theme surface at 80% opacity, so the particles behind it stay
            // faintly visible.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.8f)),
                border = BorderStroke(1.dp, russianGold.copy(alpha = 0.15f))
            ) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The server and protocol lines are constant text that does not depend on the
                    // state.
                    InfoRow("Сервер", "Хельсинки 🇫🇮")
                    Spacer(modifier = Modifier.height(10.dp))
                    InfoRow("Протокол", "VLESS + Reality")
                    Spacer(modifier = Modifier.height(10.dp))
                    // The card has its own status wording, which differs from the button label in
                    // the DISCONNECTED and CONNECTED states.
                    val sl = when (vpnState) {
                        VpnState.DISCONNECTED -> "Отключено"; VpnState.CONNECTING -> "Подключение..."
                        VpnState.CONNECTED -> "Подключено"; VpnState.DISCONNECTING -> "Отключение..."
                    }
                    InfoRow("Статус", sl)
                    // Show traffic stats when connected
                    if (vpnState == VpnState.CONNECTED) {
                        Spacer(modifier = Modifier.height(12.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Upload
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // The upload side shows tx values and the download side shows rx
                                // values. Speeds and totals go through the two formatters at the
                                // top of the file.
                                Text("↑ ${formatSpeed(txSpeed)}", color = russianGold, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                Text(formatBytes(txBytes), color = textSecondary, fontSize = 11.sp)
                            }
                            // Download
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("↓ ${formatSpeed(rxSpeed)}", color = greenConnected, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                Text(formatBytes(rxBytes), color = textSecondary, fontSize = 11.sp)
                            }
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Shows the label on the left in the muted variant colour, with the value pushed to the right edge
 * by SpaceBetween, both at 14 sp.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
        Text(value, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
