/*
 * Shows a static, scrollable information screen: a full-screen gradient backdrop holds a
 * transparent top bar with a back arrow, then a column with a heading, a subtitle and five text
 * cards. The only input is the onBack callback, which runs when the arrow is tapped. The only
 * state is the remembered scroll position. Every card is drawn by the private SectionCard helper,
 * so all sections share one shape, border and type style.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.teldavik.vpn.ui.theme.cardBackground
import com.teldavik.vpn.ui.theme.darkBackground
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.textPrimary
import com.teldavik.vpn.ui.theme.textSecondary

@Composable
fun AboutScreen(onBack: () -> Unit) {
    // The gradient goes dark, card, dark from top to bottom, so the middle of the screen is
    // lighter and both edges match darkBackground.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(darkBackground, cardBackground, darkBackground)
                )
            )
    ) {
        Column(modifier = Modifier.fillMaxSize()) {

            // The title slot is left empty because the heading lives in the scrolling column and
            // scrolls away with the text. The transparent container lets the gradient show through
            // the bar.
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The content description is the label that screen readers announce for
                        // this icon-only button.
                        Icon(
                            Icons.Filled.ArrowBack,
                            contentDescription = "Назад",
                            tint = textPrimary
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent
                )
            )

            // Without verticalScroll the long card texts would run past the bottom of small
            // screens. The scroll state is remembered, so the position survives recomposition.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                Text(
                    "МАРФУША",
                    color = russianGold,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 3.sp
                )
                Text(
                    "Народный VPN",
                    color = textSecondary,
                    fontSize = 16.sp
                )

                // Separates the heading block from the first card.
                Spacer(modifier = Modifier.height(24.dp))

                SectionCard(
                    title = "Что это такое?",
                    text = "Марфуша — это VPN-сервис, который помогает вам получить доступ к сайтам и приложениям, заблокированным на территории России. С Марфушей вы можете свободно пользоваться YouTube, Instagram и другими сервисами."
                )

                // The text uses a blank line to split two paragraphs inside a single card rather
                // than using two cards.
                SectionCard(
                    title = "Как это работает?",
                    text = "Когда вы нажимаете кнопку «Подключить», приложение создаёт защищённый туннель между вашим телефоном и нашим сервером в Финляндии. Весь ваш интернет-трафик проходит через этот туннель — для сайтов вы выглядите так, будто находитесь в Европе.\n\nМы используем технологию VLESS + Reality — это самый современный способ обхода блокировок. Ваш трафик маскируется под обычное посещение сайта Microsoft, поэтому провайдер не может отличить его от обычного интернета."
                )

                // Bullet lists are plain strings built from "•" and line breaks, so the whole list
                // is one Text and a long item wraps under its own bullet line.
                SectionCard(
                    title = "Безопасность",
                    text = "• Весь трафик шифруется по стандарту TLS 1.3\n• Мы не храним логи вашей активности\n• Ваш IP-адрес скрыт от посещаемых сайтов\n• Сервер находится в Финляндии (Хельсинки)"
                )

                SectionCard(
                    title = "Тестовый режим",
                    text = "Сейчас Марфуша работает в тестовом режиме — доступ бесплатный. В будущем будет введена минимальная подписка для покрытия расходов на сервер."
                )

                SectionCard(
                    title = "Технические детали",
                    text = "• Протокол: VLESS + Reality\n• Сервер: Хельсинки, Финляндия\n• Пинг: ~30-40 мс из Москвы\n• Скорость: до 1 Гбит/с\n• Поддержка: TCP + UDP (QUIC)"
                )

                // Keeps the last card clear of the bottom edge when scrolled to the end.
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Draws one titled text block. Both strings are shown as given, and any line breaks in text are
 * kept.
 */
@Composable
private fun SectionCard(title: String, text: String) {
    // Each card's 8dp vertical padding adds up to 16dp between neighbouring cards. The 0.8 alpha
    // lets the background gradient tint the card, and the 0.1 alpha gold border gives only a faint
    // outline.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = cardBackground.copy(alpha = 0.8f)
        ),
        border = BorderStroke(1.dp, russianGold.copy(alpha = 0.1f))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                title,
                color = russianGold,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // A 20sp line height on 14sp text spreads out the multi-line paragraphs and bullet
            // lists.
            Text(
                text,
                color = textPrimary,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}
