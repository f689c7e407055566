package com.teldavik.vpn

import java.io.File
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * J1: the app starts at MainActivity in the dark theme and shows its first screen. Run alone
 * (README), it leaves the screen as target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = StubServer()

    @After
    fun stop() = server.close()

    @Test
    fun startsOnFirstScreenInDarkTheme() {
        val app = AppDriver(compose)
        app.await("Далее")
        assertTrue(app.shows("Марфуша"))
        app.screenshot(File("target/app-start.png"))
        assertTrue(app.backgroundIsDark())
    }

    @Test
    fun savedLightThemeAndSessionAreUsedAtStart() {
        val email = "light@example.ru"
        server.register(email)
        prepareApp(signIn = email to "secret1")
        com.teldavik.vpn.data.SettingsManager.setDarkTheme(false)
        val app = AppDriver(compose)
        app.await("Подключить")
        assertFalse(app.backgroundIsDark())
    }
}
