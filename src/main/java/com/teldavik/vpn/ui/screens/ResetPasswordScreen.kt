/*
 * Drives a two-step password reset whose state lives in remembered Compose holders, passed by
 * reference to RequestResetCode and ConfirmPasswordReset. The button sets loading and launches the
 * object that matches the current step. That object then clears loading, sets the message, and
 * either moves step to 2 or finishes through onDone. While loading is true the button is disabled
 * and shows a spinner. ResetField binds each text field directly to one of the shared holders.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.ui.theme.cardBackground
import com.teldavik.vpn.ui.theme.darkBackground
import com.teldavik.vpn.ui.theme.greenConnected
import com.teldavik.vpn.ui.theme.russianRed
import com.teldavik.vpn.ui.theme.textPrimary
import com.teldavik.vpn.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * Step 1 asks for the email and sends a code; step 2 takes the code and the new password.
 */
@Composable
fun ResetPasswordScreen(onBack: () -> Unit, onDone: () -> Unit) {
    // Each field is a MutableState holder rather than a delegated value, so the same holder can go
    // to the step objects, which write into it after the network call.
    val email = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // A value of 1 shows the email field and any other value shows the code and password fields.
    // Only RequestResetCode changes it, always to 2, and nothing here sets it back.
    val step = remember { mutableIntStateOf(1) }
    // This is shared by both steps. After step 1 it holds the green "code sent" text, which stays
    // visible in step 2 until ConfirmPasswordReset overwrites it.
    val message = remember { mutableStateOf("") }
    val isError = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(darkBackground, cardBackground, darkBackground)))
    ) {
        TopAppBar(
            title = { Text("Сброс пароля", color = textPrimary) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = textPrimary)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
        Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Leaving step 1 removes the email field from the screen, but email keeps its value
            // because ConfirmPasswordReset still sends it.
            if (step.intValue == 1) {
                Text("Введите email, указанный при регистрации", color = textSecondary, fontSize = 14.sp)
                Spacer(Modifier.height(16.dp))
                ResetField(email, "Email")
            } else {
                ResetField(code, "Код из письма")
                Spacer(Modifier.height(12.dp))
                // PasswordVisualTransformation masks only what is displayed; newPassword holds the
                // real text.
                ResetField(newPassword, "Новый пароль", PasswordVisualTransformation())
            }
            // An empty message means nothing is shown. isError only picks the colour: red for a
            // failure, green otherwise.
            if (message.value.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    message.value,
                    color = if (isError.value) russianRed else greenConnected,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.height(20.dp))
            // loading is set before the launch, so the button is disabled on the next frame even
            // before the coroutine starts. The launched object is what sets loading back to false.
            Button(
                onClick = {
                    loading.value = true
                    scope.launch(
                        block = if (step.intValue == 1) {
                            // The block is chosen from step at the moment of the click, so a click
                            // in step 1 never sends the confirm request.
                            RequestResetCode(email, loading, step, message, isError)
                        } else {
                            // onDone is passed as onSuccess, so the caller's navigation runs only
                            // after a successful confirm and its 1.5 second pause.
                            ConfirmPasswordReset(onDone, email, code, newPassword, loading, message, isError)
                        }
                    )
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !loading.value,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = russianRed)
            ) {
                // The spinner replaces the label while loading, and the button keeps its fixed
                // 52dp height.
                if (loading.value) CircularProgressIndicator(Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
                else Text(if (step.intValue == 1) "Получить код" else "Сменить пароль", fontSize = 16.sp)
            }
        }
    }
}

/**
 * Binds a single-line outlined field to a MutableState. Each edit is written straight back into
 * the holder, so the screen and the step objects always read the latest text.
 */
@Composable
private fun ResetField(
    value: MutableState<String>,
    label: String,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = visualTransformation,
        shape = RoundedCornerShape(12.dp),
        colors = teldavikTextFieldColors()
    )
}
