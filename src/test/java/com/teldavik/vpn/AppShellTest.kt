/*
 * UI tests of the app shell, driven through AppDriver on MainActivity: onboarding, the bottom bar,
 * the profile pages and logout. Each test gets its own StubServer, closed after the test, and uses
 * prepareApp to save a signed-in session before the activity starts. A test that needs a second
 * launch destroys the first activity through its lifecycle and builds a new AppDriver.
 */
package com.teldavik.vpn

import com.teldavik.vpn.api.ApiClient
import com.teldavik.vpn.data.SettingsManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule
    val compose = appComposeRule()
    /**
     * The second test relies on the account named here seeing the admin tab.
     */
    private val server = StubServer("--admin", "boss@example.ru")

    @After
    fun stop() = server.close()

    @Test
    fun onboardingIsShownOnceAndFinishingSavesIt() {
        // Without prepareApp, onboarding is not marked done, so the app opens on its first page.
        val app = AppDriver(compose)
        app.await("1 / 3")
        app.click("Далее")
        app.await("2 / 3")
        app.click("Далее")
        app.await("Начать")
        app.click("Начать")
        app.await("Вход")
        assertTrue(SettingsManager.onboardingDone)

        // Taking the activity through pause, stop and destroy and building a new one acts as a
        // restart; the saved flag must now skip onboarding.
        app.controller.pause().stop().destroy()
        val again = AppDriver(compose)
        again.await("Вход")
        assertFalse(again.shows("Далее"))
    }

    @Test
    fun bottomBarSwitchesTabsAndShowsAdminTabOnlyToAdmins() {
        server.register("user@example.ru")
        prepareApp(signIn = "user@example.ru" to "secret1")
        val app = AppDriver(compose)
        app.await("Профиль")
        // The extra half second lets the profile load, so the absence of the admin tab is not just
        // a matter of timing.
        app.idle(500)
        assertFalse(app.shows("Админ"))
        app.click("Профиль")
        app.await("Выйти")
        app.click("VPN")
        app.await("Подключить")

        app.controller.pause().stop().destroy()
        server.register("boss@example.ru")
        // prepareApp signs in again, replacing the previous user's session before the next
        // activity starts.
        prepareApp(signIn = "boss@example.ru" to "secret1")
        val admin = AppDriver(compose)
        admin.await("Админ")
        admin.click("Админ")
        admin.await("Админ-панель")
    }

    @Test
    fun profileShowsUserVersionAndOpensAboutAndDocuments() {
        server.register("anna@example.ru", name = "Анна")
        prepareApp(signIn = "anna@example.ru" to "secret1")
        val app = AppDriver(compose)
        app.click("Профиль")
        app.await("Анна")
        assertTrue(app.shows("anna@example.ru"))
        assertTrue(app.shows("Версия 1.0"))
        app.click("О приложении")
        app.await("Что это такое?")
        app.click("Назад")
        app.click("Документы")
        app.await("Политика конфиденциальности")
        app.click("Назад")
        // Back from the documents returns to the profile, which also lists support and settings.
        app.await("Поддержка")
        assertTrue(app.shows("Настройки"))
    }

    @Test
    fun logoutEndsTheSessionOnTheServerAndReturnsToSignIn() {
        server.register("out@example.ru")
        prepareApp(signIn = "out@example.ru" to "secret1")
        // The refresh token is read before logout so it can be tried against the server
        // afterwards.
        val refresh = RuntimeEnvironment.getApplication()
            .getSharedPreferences("teldavik_auth", 0).getString("refresh_token", null)
        val app = AppDriver(compose)
        app.click("Профиль")
        app.click("Выйти")
        app.await("Вход")
        assertFalse(ApiClient.isLoggedIn)
        // A body makes call() send a POST; an error status is read from the error stream, so a
        // refused refresh still parses as JSON, just without an access token.
        val answer = JSONObject(server.call("/auth/refresh", JSONObject().put("refresh_token", refresh)))
        assertFalse(answer.has("access_token"))
    }
}
