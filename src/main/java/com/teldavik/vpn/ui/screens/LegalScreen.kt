/*
 * Shows a full-screen page of legal text in Jetpack Compose: a vertical gradient backdrop, a
 * transparent top app bar with a back button, and a scrollable column of three cards holding
 * developer details, a privacy policy and terms of use as fixed Russian strings. Each card is
 * drawn by the private LegalCard helper, which only styles a title and a body string. The screen
 * keeps no state of its own beyond the remembered scroll position. Navigation is left to the
 * caller through the onBack lambda.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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

/**
 * onBack runs on each tap of the navigation icon; the screen pops or closes nothing itself, so the
 * caller must handle the navigation.
 */
@Composable
fun LegalScreen(onBack: () -> Unit) {
    // The gradient runs dark, card colour, dark from top to bottom, and it shows through both the
    // transparent app bar and the partly transparent cards.
    Box(
        Modifier.fillMaxSize().background(
            Brush.verticalGradient(listOf(
                darkBackground, cardBackground, darkBackground
            ))
        )
    ) {
        // The app bar sits in this outer column and stays pinned at the top; only the inner column
        // below it scrolls.
        Column(Modifier.fillMaxSize()) {
            // The transparent container colour lets the gradient show behind the title instead of
            // a solid Material bar colour.
            TopAppBar(
                title = { Text("Документы", fontWeight = FontWeight.Bold, color = textPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", tint = textSecondary) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )

            // Padding comes before verticalScroll, so the side margins stay fixed while the
            // content scrolls, and rememberScrollState keeps the offset across recompositions.
            // Each trimIndent call drops the blank first and last lines of its raw string, and
            // because the body lines start at column zero, no other indentation is stripped.
            Column(
                Modifier.fillMaxSize().padding(horizontal = 24.dp).verticalScroll(rememberScrollState())
            ) {
                // Developer card
                LegalCard("Разработчик", """
ИП Петрова Анна Олеговна
ОГРНИП: 000000000000000
ИНН: 000000000000

Email для связи: support@app.example
                """.trimIndent())

                // Privacy policy
                LegalCard("Политика конфиденциальности", """
1. Общие положения
Настоящая политика конфиденциальности определяет порядок обработки и защиты персональных данных пользователей приложения «Марфуша» (далее — Приложение).

2. Какие данные мы собираем
• Email-адрес — для создания аккаунта и авторизации
• Техническая информация об устройстве (модель, версия ОС) — для диагностики проблем
• Сообщения в чате обратной связи

3. Какие данные мы НЕ собираем
• Мы не храним логи посещённых вами сайтов
• Мы не отслеживаем вашу активность в интернете
• Мы не передаём данные третьим лицам
• Мы не собираем данные о вашем местоположении

4. Цели обработки данных
• Предоставление доступа к VPN-сервису
• Техническая поддержка пользователей
• Улучшение качества сервиса

5. Хранение данных
Данные хранятся на серверах, расположенных на территории Российской Федерации. Мы применяем современные методы защиты информации.

6. Права пользователя
Вы имеете право:
• Получить информацию о хранимых данных
• Потребовать удаления ваших данных
• Отозвать согласие на обработку данных

Для реализации своих прав обратитесь по адресу: support@app.example

7. Изменения политики
Мы оставляем за собой право изменять настоящую политику. Актуальная версия всегда доступна в приложении.
                """.trimIndent())

                // Terms of use
                LegalCard("Пользовательское соглашение", """
1. Предмет соглашения
Настоящее соглашение регулирует отношения между ИП Петрова А.О. и пользователем Приложения.

2. Условия использования
• Приложение предоставляется «как есть»
• Пользователь несёт ответственность за свои действия при использовании VPN
• Запрещено использование сервиса для противоправной деятельности
• Сервис предназначен для личного некоммерческого использования

3. Ограничение ответственности
Разработчик не несёт ответственности за:
• Временную недоступность сервиса
• Скорость соединения
• Действия третьих лиц

4. Тестовый режим
В период тестового режима сервис предоставляется бесплатно. Условия могут измениться при переходе на платную модель.

5. Контакты
Email: support@app.example
                """.trimIndent())

                // This trailing gap keeps the last card from ending flush with the bottom edge
                // when the list is scrolled all the way down.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * The body text is drawn as given, so its line breaks and bullet characters set the layout, and a
 * long text simply makes the card taller.
 */
@Composable
private fun LegalCard(title: String, text: String) {
    // The 0.8 alpha on the card background and the 0.1 alpha on the gold border let the screen
    // gradient blend through both.
    Card(
        Modifier.fillMaxWidth().padding(vertical = 8.dp), shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cardBackground.copy(alpha = 0.8f)),
        border = BorderStroke(1.dp, russianGold.copy(alpha = 0.1f))
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(title, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = russianGold)
            Spacer(Modifier.height(8.dp))
            // The 19 sp line height is about 1.46 times the 13 sp font size, which spaces out the
            // lines of the long policy text.
            Text(text, fontSize = 13.sp, color = textPrimary, lineHeight = 19.sp)
        }
    }
}
