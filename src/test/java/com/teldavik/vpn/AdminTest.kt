/*
 * UI tests for the admin area, run under Robolectric at a fixed phone-sized screen against a
 * StubServer. Before each test a client and an admin account are registered, the app is prepared
 * signed in as the admin, and the driver opens the admin panel; after each test the server is
 * closed. Tests seed data directly through server.call, drive the UI with AppDriver, then check
 * both the screen texts and the server's own answers.
 */
package com.teldavik.vpn

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AdminTest {
    @get:Rule
    val compose = appComposeRule()
    /**
     * This is started with "--admin" and the same email the setup later signs in with.
     */
    private val server = StubServer("--admin", "boss@example.ru")
    private lateinit var user: String
    private lateinit var app: AppDriver

    @Before
    fun signInAsAdmin() {
        // The value returned by register is kept as user and later passed as the token to
        // server.call, so seeded requests act as the client.
        user = server.register("klient@example.ru", name = "Клиент")
        server.register("boss@example.ru")
        prepareApp(signIn = "boss@example.ru" to "secret1")
        app = AppDriver(compose)
        app.click("Админ")
        app.await("Админ-панель")
    }

    @After
    fun stop() = server.close()

    @Test
    fun dashboardShowsServerTotalsAndOpensTheAdminScreens() {
        server.call("/chat/send", JSONObject().put("message", "Привет"), user)
        app.click("VPN")
        app.click("Админ")
        // Going to VPN and back before waiting lets the dashboard show the message sent just
        // above. The count is the text after the "Сообщения" label; getOrNull returns null instead
        // of throwing when that label is the last text.
        app.waitUntil { app.texts().let { it.getOrNull(it.indexOf("Сообщения") + 1) == "1" } }
        // Two users exist, the client and the admin, so the count must read 2.
        assertEquals("2", app.texts().let { it[it.indexOf("Пользователи") + 1] })
        assertTrue(app.shows("Нагрузка"))
        app.click("Чат поддержки")
        app.await("Клиент")
        app.click("Назад")
        app.await("Админ-панель")
    }

    @Test
    fun blockingAndUnblockingChangeTheRow() {
        app.click("Пользователи")
        app.await("Пользователи (2)")
        assertTrue(app.shows("Клиент"))
        app.click("Заблокировать")
        app.await("Разблокировать")
        // A login attempt for the blocked client must not return an access token.
        assertFalse(JSONObject(server.call("/auth/login", JSONObject().put("email", "klient@example.ru").put("password", "secret1"))).has("access_token"))
        app.click("Разблокировать")
        // After unblocking, "Заблокировать" appears twice again, once for each registered
        // account's row.
        app.waitUntil { app.texts().count { it == "Заблокировать" } == 2 }
    }

    @Test
    fun adminReadsAUsersMessageAndReplies() {
        server.call("/chat/send", JSONObject().put("message", "Где мой ключ?"), user)
        app.click("Чат поддержки")
        app.click("Клиент")
        app.await("Где мой ключ?")
        app.type("Сообщение", "Уже выслали")
        app.click("Отправить")
        app.await("Уже выслали")
        // Index 1 is the admin's reply; index 0 is the client's message seeded at the start of the
        // test.
        val reply = JSONArray(server.call("/chat/messages?after_id=0", token = user)).getJSONObject(1)
        assertTrue(reply.getBoolean("is_from_admin") && reply.getString("message") == "Уже выслали")
    }

    @Test
    fun logsAreListedAndFilteredByLevel() {
        // Log entries are posted without a token.
        server.call("/logs", JSONObject().put("level", "INFO").put("message", "VPN подключён").put("source", "vpn"))
        server.call("/logs", JSONObject().put("level", "ERROR").put("message", "Сбой туннеля").put("source", "vpn"))
        app.click("Логи клиента")
        app.await("Сбой туннеля")
        assertTrue(app.shows("VPN подключён"))
        app.click("ERROR")
        // Choosing ERROR must hide the INFO entry while keeping the ERROR one; choosing "Все"
        // brings both back.
        app.waitUntil { !app.shows("VPN подключён") }
        assertTrue(app.shows("Сбой туннеля"))
        app.click("Все")
        app.await("VPN подключён")
    }
}
