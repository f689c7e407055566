/*
 * Tests ApiClient's token refresh and the error text it gives for each kind of failure. It runs
 * against StubServer, against a bare JDK HttpServer that answers every path with the status named
 * in it, and finally against a port where nothing is listening. The API address comes from the
 * teldavik.api.url system property, so each server in turn points the app at itself.
 */
package com.teldavik.vpn

import com.sun.net.httpserver.HttpServer
import com.teldavik.vpn.api.ApiClient
import com.teldavik.vpn.ui.screens.apiPost
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @Test
    fun expiredAccessTokenIsRefreshedOnceAndTheCallRetried() {
        // The stub gets a token lifetime of 1, and each 1200 ms sleep below outlasts it, so the
        // access token saved at sign-in has lapsed by the next call.
        StubServer("--token-ttl", "1").use { server ->
            server.register("late@example.ru")
            prepareApp(signIn = "late@example.ru" to "secret1")
            // ApiClient keeps its tokens in this preferences file, so the test reads it directly
            // to see whether a refresh took place.
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("teldavik_auth", 0)
            val oldRefresh = prefs.getString("refresh_token", null)
            Thread.sleep(1200)
            assertTrue(ApiClient.sendChatMessage("Вы тут?").isSuccess)
            // A new refresh token is the sign that the 401 led to one refresh and the message was
            // then sent again.
            assertTrue(prefs.getString("refresh_token", null) != oldRefresh)
            // Without a valid refresh token the 401 stands.
            Thread.sleep(1200)
            // commit() writes synchronously, so the stale token is in place before the next call
            // reads it.
            prefs.edit().putString("refresh_token", oldRefresh).commit()
            assertEquals("Сессия истекла", ApiClient.getChatMessages().exceptionOrNull()?.message)
        }
    }

    @Test
    fun errorsCarryTheServersDetailOrAFallbackPerStatus() {
        StubServer().use { server ->
            server.register("dup@example.ru")
            prepareApp()
            assertEquals("Пользователь с таким email уже существует", ApiClient.register("dup@example.ru", "x", null).exceptionOrNull()?.message)
            // apiPost gives a pair of success flag and message, here the server's detail for the
            // wrong code "1".
            assertEquals(false to "Неверный код", apiPost("/auth/reset-password/confirm", """{"email":"dup@example.ru","code":"1","new_password":"y"}"""))
        }
        // A body that is not JSON gives the fallback text for its status.
        val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        plain.createContext("/") { ex ->
            val status = ex.requestURI.path.trim('/').toInt()
            // The declared length of 4 matches the 4 bytes of "oops" written next.
            ex.sendResponseHeaders(status, 4)
            ex.responseBody.use { it.write("oops".toByteArray()) }
        }
        plain.start()
        try {
            System.setProperty("teldavik.api.url", "http://127.0.0.1:${plain.address.port}")
            assertEquals(false to "Сервис не найден", apiPost("/404", "{}"))
            assertEquals(false to "Ошибка сервера. Попробуйте позже", apiPost("/500", "{}"))
            assertEquals(false to "Сервер недоступен. Попробуйте позже", apiPost("/503", "{}"))
            assertEquals(false to "Ошибка (418). Попробуйте позже", apiPost("/418", "{}"))
        } finally {
            // Once stopped, the property still names this closed port, so the next call gets a
            // connection error.
            plain.stop(0)
        }
        // Nothing listening: the network error text.
        val (ok, text) = apiPost("/auth/reset-password", "{}")
        assertFalse(ok)
        assertTrue(text.startsWith("Ошибка сети"))
        // No StubServer close runs for this last part, so the property is cleared here by hand.
        System.clearProperty("teldavik.api.url")
    }
}
