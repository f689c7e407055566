/*
 * Shows the first-run introduction as a horizontal pager over the pages list, with a page counter
 * and one button below it. The pager's current page drives both the counter and the button. On
 * every page except the last, the button scrolls forward in a coroutine from the remembered scope;
 * on the last page it calls onFinish instead. Nothing is stored here, and what follows onFinish is
 * up to the caller.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.ui.theme.cardBackground
import com.teldavik.vpn.ui.theme.darkBackground
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed
import com.teldavik.vpn.ui.theme.textPrimary
import com.teldavik.vpn.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * Pages are read by index inside the pager, so this order is the order shown, and the last entry
 * decides when the button becomes the finish button.
 */
val pages = listOf(
    OnboardingPage("🛡️", "Марфуша", "Народный VPN: доступ к сайтам и приложениям, заблокированным на территории России."),
    OnboardingPage("⚡", "Одна кнопка", "Нажмите «Подключить» — приложение создаст защищённый туннель до нашего сервера в Финляндии."),
    OnboardingPage("🔒", "Безопасность", "Весь трафик шифруется, а логи вашей активности мы не храним."),
)

@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    // The page count comes from OnboardingPagerCount, while content is read from pages by index,
    // so the two must agree for every index the pager asks for.
    val pagerState = rememberPagerState(pageCount = OnboardingPagerCount)
    // Scrolling is a suspend call, so the click handler needs this composition-bound scope to
    // launch it; the scope is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(darkBackground, cardBackground, darkBackground)))
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives the pager all the height left after the counter, spacer and button.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { index ->
            val page = pages[index]
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(page.emoji, fontSize = 64.sp)
                Spacer(Modifier.height(24.dp))
                Text(page.title, color = russianGold, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                Text(page.description, color = textPrimary, fontSize = 16.sp, textAlign = TextAlign.Center)
            }
        }
        // This is recomputed from currentPage on each recomposition. With three pages it is true
        // only at index 2, and swiping to that page flips it as well.
        val isLast = pagerState.currentPage == pages.size - 1
        // currentPage is zero-based, so the first page reads 1 / 3.
        Text("${pagerState.currentPage + 1} / ${pages.size}", color = textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = { if (isLast) onFinish() else scope.launch { scrollToNextPage(pagerState) } },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = russianRed)
        ) {
            Text(if (isLast) "Начать" else "Далее", fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}
