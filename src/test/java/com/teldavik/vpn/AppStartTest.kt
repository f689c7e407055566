/*
 * UI tests of theme handling at start and in settings. Every theme check goes through
 * backgroundIsDark, which averages the red, green and blue of the pixel at (4, 4) of a natively
 * rendered screenshot and calls the screen dark below 128, so the class needs native graphics
 * mode. Saved settings must be written before AppDriver builds the activity to take effect at
 * start.
 */
package com.teldavik.vpn

import com.teldavik.vpn.data.SettingsManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app starts at MainActivity in the saved theme, dark by default, and the
 * settings switch changes it. The first test, run alone (README), leaves the app's first screen as
 * target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val compose = appComposeRule()
    /**
     * A new stub per test, closed in stop().
     */
    private val server = StubServer()

    @After
    fun stop() = server.close()

    @Test
    fun startsOnFirstScreenInDarkTheme() {
        // With no prepareApp the app opens on onboarding, whose "Далее" button shows the first
        // screen has drawn.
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
        // Set after prepareApp and before the activity starts, so MainActivity reads light theme
        // at launch.
        SettingsManager.setDarkTheme(false)
        val app = AppDriver(compose)
        app.await("Подключить")
        assertFalse(app.backgroundIsDark())
    }

    @Test
    fun darkThemeSwitchAppliesAtOnceAndIsSaved() {
        server.register("theme@example.ru")
        prepareApp(signIn = "theme@example.ru" to "secret1")
        val app = AppDriver(compose)
        app.click("Профиль")
        app.click("Настройки")
        app.await("Тёмная тема")
        assertTrue(app.backgroundIsDark())
        // toggle() with no index hits the first switch on the screen, the dark theme one.
        app.toggle()
        assertFalse(app.backgroundIsDark())
        // The setting is saved at once, not only on leaving the screen.
        assertEquals(false, SettingsManager.isDarkTheme())
    }
}
