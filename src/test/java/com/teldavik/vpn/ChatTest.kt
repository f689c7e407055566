/*
 * Tests the support chat end to end against StubServer, with a second account given the admin flag
 * and acting as support. History written before the app starts must load, a message sent from the
 * app must appear, and an admin reply sent by raw calls must arrive through the screen's polling
 * and then be marked read on the server.
 */
package com.teldavik.vpn

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val compose = appComposeRule()
    private val server = StubServer("--admin", "support@example.ru")

    @After
    fun stop() = server.close()

    @Test
    fun messagesLoadSendAndAReplyArrivesByPolling() {
        val user = server.register("petr@example.ru")
        val support = server.register("support@example.ru")
        // Sent with the user's own token before the app starts, so it can only reach the screen
        // through the history load.
        server.call("/chat/send", JSONObject().put("message", "Не подключается"), user)
        prepareApp(signIn = "petr@example.ru" to "secret1")
        val app = AppDriver(compose)
        app.click("Профиль")
        app.click("Поддержка")
        app.await("Не подключается")

        app.type("Написать сообщение...", "Уже работает")
        app.click("Отправить")
        app.await("Уже работает")

        // The only user who wrote is the first and only conversation in the admin list.
        val uid = JSONArray(server.call("/admin/chat/conversations", token = support)).getJSONObject(0).getInt("user_id")
        server.call("/admin/chat/$uid/send", JSONObject().put("message", "Рады помочь"), support)
        // Before the app's next poll, the reply counts as one unread message.
        assertEquals(1, JSONObject(server.call("/chat/unread", token = user)).getInt("unread"))
        // The next poll, within five seconds, brings the reply and marks it read.
        app.idle(5000)
        app.await("Рады помочь")
        // Showing the reply must also mark it read on the server, so unread falls to 0.
        app.waitUntil { JSONObject(server.call("/chat/unread", token = user)).getInt("unread") == 0 }
    }
}
