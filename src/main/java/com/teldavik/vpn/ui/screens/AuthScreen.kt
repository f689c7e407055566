/*
 * Draws a login and registration form over a background of drifting gold dust and pulsing flowers,
 * then hands the entered credentials to authenticate. A coroutine advances a time value about
 * sixty times a second. Reading that value during composition makes the screen recompose on each
 * tick, so the Canvas redraws from fresh phase values. Form state lives in remembered variables,
 * and the mode flag decides which fields, texts and links appear. Submitting checks the fields,
 * sets loading and launches authenticate, which receives callbacks to clear loading, report an
 * error or signal success.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.ui.theme.cardBackground
import com.teldavik.vpn.ui.theme.darkBackground
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed
import com.teldavik.vpn.ui.theme.surfaceLight
import com.teldavik.vpn.ui.theme.textPrimary
import com.teldavik.vpn.ui.theme.textSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// ═══════════════════════════════════════════════════════════════════════════════
// AUTH SCREEN — с живыми анимированными лепестками и легалом
// ═══════════════════════════════════════════════════════════════════════════════

@Composable
fun AuthScreen(
    onAuthSuccess: () -> Unit,
    onShowLegal: () -> Unit = {},
    onForgotPassword: () -> Unit = {}
) {
    // True shows the login form; false adds the name field and the consent checkbox and changes
    // the title and button text.
    var isLogin  by remember { mutableStateOf(true) }
    var email    by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var name     by remember { mutableStateOf("") }
    var agreed   by remember { mutableStateOf(false) }
    // Null hides the error text; submit sets it when a check fails, and authenticate can report
    // its own message through a setter lambda.
    var error    by remember { mutableStateOf<String?>(null) }
    var loading  by remember { mutableStateOf(false) }
    // Scope tied to this composable; authenticate runs in it, so leaving the screen cancels a
    // request in flight.
    val scope    = rememberCoroutineScope()
    // Used by both the background tap and submit to drop focus and dismiss the keyboard.
    val focus    = LocalFocusManager.current

    // ── Живая анимация лепестков и частиц ────────────────────────────────────
    val animTime = remember { mutableFloatStateOf(0f) }
    // Keyed on Unit, the loop starts once when the screen enters composition and ends only when it
    // leaves, since leaving cancels the effect.
    LaunchedEffect(Unit) {
        while (true) {
            // t counts loop steps times 0.016 rather than measuring elapsed time, so it lags the
            // clock whenever a step takes longer than 16 ms.
            delay(16)
            animTime.floatValue += 0.016f
        }
    }

    // Фаза дрейфа частиц (цикл ~10 сек)
    val t  = animTime.floatValue
    // Wraps every 10 units of t: at t = 13, 13 × 0.10 = 1.3, which leaves 0.3.
    val dt = ((t * 0.10f) % 1f)          // текущий цикл 0..1
    // Size and alpha use different frequencies, 1.1 and 1.4, so they do not peak together.
    val flowerPulse  = (sin(t * 1.1) * 0.3 + 1.0).toFloat()   // 0.7..1.3
    val flowerAlpha  = (sin(t * 1.4) * 0.045 + 0.075).toFloat() // 0.03..0.12

    // The Canvas comes first and the Column second, so the form draws on top of the animation.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(darkBackground, cardBackground, darkBackground))
            )
            .pointerInput(Unit) { detectTapGestures { focus.clearFocus() } },
        contentAlignment = Alignment.TopStart
    ) {
        // ── Канвас с живыми лепестками ────────────────────────────────────────
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Мелкие пылинки
            for (i in 0..12) {
                // Spreads 13 dots by fixed multipliers modulo the canvas size; for i = 2 and a
                // width over 215 px, px = (178 + 37) % width = 215. Base positions do not change
                // with time; only the drift does.
                val px = ((i * 89 + 37) % size.width.toInt()).toFloat()
                val py = ((i * 113 + 23) % size.height.toInt()).toFloat()
                // X and Y use different per-dot phase steps, 0.25 and 0.4, so each dot follows its
                // own path, up to ±18 px across and ±22 px down.
                val driftX = sin((dt + i * 0.25f) * PI * 2).toFloat() * 18f
                val driftY = cos((dt + i * 0.4f)  * PI * 2).toFloat() * 22f
                // Maps sine from −1..1 to 0..1, then to an alpha of 0.02..0.09.
                val a      = (sin((dt + i * 0.15f) * PI * 2).toFloat() + 1f) / 2f * 0.07f + 0.02f
                // Radius cycles through 2, 3 and 4 px by i % 3.
                drawCircle(
                    color  = russianGold.copy(alpha = a),
                    radius = (i % 3 + 2).toFloat(),
                    center = Offset(px + driftX, py + driftY)
                )
            }

            // Цветы — левый и правый боковые края
            for (row in 0..4) {
                // The five flowers alternate sides: even rows sit at 6% of the width, odd rows at
                // 94%.
                val cx = if (row % 2 == 0) size.width * 0.06f else size.width * 0.94f
                // Rows sit at 10%, 30%, 50%, 70% and 90% of the height.
                val cy = size.height * (0.10f + row * 0.20f)
                // Odd rows mirror the pulse around 1: when even flowers are at 1.3, odd ones are
                // at 0.7, so the two sides swell in turn.
                val pulse = if (row % 2 == 0) flowerPulse else (2f - flowerPulse)

                // Центр цветка (лёгкое покачивание)
                val sway = sin(dt * PI * 2 + row).toFloat() * 10f
                // A red disk of radius 12 × pulse lies under a gold one of 5 × pulse; the red
                // alpha is 1.5 × flowerAlpha, reaching 0.18.
                drawCircle(russianRed.copy(alpha = flowerAlpha * 1.5f), pulse * 12f, Offset(cx + sway, cy))
                drawCircle(russianGold.copy(alpha = flowerAlpha),        pulse *  5f, Offset(cx + sway, cy))

                // Лепестки
                for (p in 0..4) {
                    // Petals start 72° apart (5 × 72 = 360), each row turned by row × 30°, and turn
                    // by dt × 360 × k degrees. Even rows use k = 0.05, so dt = 0.5 adds 9°; odd rows
                    // use k = −0.05 and turn as slowly the other way.
                    val angle = Math.toRadians((p * 72 + row * 30 + dt * 360 * (if (row % 2 == 0) 0.05f else -0.05f)).toDouble())
                    // Petals sit on a ring of radius 16 × pulse around the swayed centre, 20.8 px
                    // at pulse 1.3. Each petal is drawn with radius 6 × pulse.
                    val lx = cx + sway + (pulse * 16f * cos(angle)).toFloat()
                    val ly = cy + (pulse * 16f * sin(angle)).toFloat()
                    drawCircle(russianRed.copy(alpha = flowerAlpha), pulse * 6f, Offset(lx, ly))
                }
            }
        }

        // ── Основной контент ───────────────────────────────────────────────────
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Spacer(Modifier.height(40.dp))

            Text("МАРФУША", color = russianGold, fontSize = 32.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 4.sp)
            Spacer(Modifier.height(8.dp))
            Text("народный VPN", color = textSecondary, fontSize = 14.sp, letterSpacing = 2.sp)
            Spacer(Modifier.height(40.dp))

            Text(
                text = if (isLogin) "Вход" else "Регистрация",
                color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(24.dp))

            // Имя (только регистрация)
            if (!isLogin) {
                // Shown only in registration mode; name keeps its value when the user switches
                // back to login.
                OutlinedTextField(
                    value = name, onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Имя") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = teldavikTextFieldColors()
                )
                Spacer(Modifier.height(12.dp))
            }

            OutlinedTextField(
                value = email, onValueChange = { email = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = teldavikTextFieldColors()
            )
            Spacer(Modifier.height(12.dp))

            // PasswordVisualTransformation masks only the display; password still holds the plain
            // text passed to authenticate.
            OutlinedTextField(
                value = password, onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Пароль") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = teldavikTextFieldColors()
            )

            // Чекбокс согласия (только регистрация)
            if (!isLogin) {
                Spacer(Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // agreed is reset to false on each mode switch, so the box must be ticked
                    // again after toggling.
                    Checkbox(
                        checked = agreed,
                        onCheckedChange = { agreed = it },
                        colors = CheckboxDefaults.colors(
                            checkedColor   = russianRed,
                            uncheckedColor = textSecondary,
                            checkmarkColor = Color.White
                        )
                    )
                    Spacer(Modifier.width(4.dp))
                    // Two styled spans are tagged "legal", with values "agreement" and "privacy";
                    // each pop closes its tag so the plain text after it is not tagged.
                    val annotated = buildAnnotatedString {
                        withStyle(SpanStyle(color = textSecondary, fontSize = 13.sp)) {
                            append("Я принимаю ")
                        }
                        pushStringAnnotation("legal", "agreement")
                        withStyle(SpanStyle(color = russianGold, fontSize = 13.sp)) {
                            append("Пользовательское соглашение")
                        }
                        pop()
                        withStyle(SpanStyle(color = textSecondary, fontSize = 13.sp)) {
                            append(" и ")
                        }
                        pushStringAnnotation("legal", "privacy")
                        withStyle(SpanStyle(color = russianGold, fontSize = 13.sp)) {
                            append("Политику конфиденциальности")
                        }
                        pop()
                    }
                    // onClick ignores the character offset it receives, so any tap on the text
                    // calls onShowLegal.
                    ClickableText(
                        text = annotated,
                        modifier = Modifier.padding(top = 12.dp),
                        onClick = { onShowLegal() }
                    )
                }
            }

            // Ошибка
            error?.let {
                // The error sits between the inputs and the button, so it shows in both modes.
                Spacer(Modifier.height(8.dp))
                Text(it, color = russianRed, fontSize = 13.sp,
                    modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(20.dp))

            // Кнопка
            val submit: () -> Unit = {
                focus.clearFocus()
                if (email.isNotBlank() && password.isNotBlank()) {
                    if (!isLogin && !agreed) {
                        error = "Примите условия использования"
                    } else {
                        // Setting loading first disables the button, so a second tap cannot launch
                        // another request while this one runs.
                        loading = true; error = null
                        scope.launch {
                            // authenticate gets the mode, the fields, a setter for loading, the
                            // success callback and, as trailing lambda, a setter for error.
                            // Nothing else on this screen sets loading back to false.
                            authenticate(isLogin, email, password, name, { loading = it }, onAuthSuccess) { error = it }
                        }
                    }
                } else {
                    // For example, a login with a blank password gives this message even when the
                    // email is filled.
                    error = "Заполните все поля"
                }
            }

            // enabled = !loading, together with the spinner, blocks resubmits until authenticate
            // resets loading.
            Button(
                onClick = submit,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !loading,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = russianRed)
            ) {
                if (loading) CircularProgressIndicator(Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
                else Text(if (isLogin) "Войти" else "Зарегистрироваться", fontSize = 16.sp, fontWeight = FontWeight.Medium)
            }

            // Ссылка сброса пароля (только при входе)
            if (isLogin) {
                Spacer(Modifier.height(12.dp))
                // The text itself is clickable; onForgotPassword defaults to a no-op.
                Text(
                    "Забыли пароль?", color = russianGold.copy(alpha = .7f), fontSize = 13.sp,
                    modifier = Modifier.clickable { onForgotPassword() }
                )
            }
            Spacer(Modifier.height(20.dp))

            Text(
                text = if (isLogin) "Нет аккаунта? Зарегистрируйтесь" else "Уже есть аккаунт? Войдите",
                color = russianGold, fontSize = 14.sp,
                modifier = Modifier.clickable { isLogin = !isLogin; error = null; agreed = false }
            )
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Shared outlined-field palette; any colour it does not pass keeps its Material 3 default. Being
 * internal, it can be reused by other screens in the module.
 */
@Composable
internal fun teldavikTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor        = textPrimary,
    unfocusedTextColor      = textPrimary,
    cursorColor             = russianGold,
    focusedBorderColor      = russianGold,
    unfocusedBorderColor    = surfaceLight,
    focusedLabelColor       = russianGold,
    unfocusedLabelColor     = textSecondary
)
