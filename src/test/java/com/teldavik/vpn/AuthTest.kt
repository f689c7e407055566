/*
 * UI tests of the sign-in screens: register, login, the documents link and password reset. Before
 * each test prepareApp marks onboarding done without signing in, so every test starts on the
 * sign-in screen; the screen size is fixed at 411 by 891 dp. Server refusals come from StubServer,
 * and the reset code is read from its output rather than from a mail.
 */
package com.teldavik.vpn

import com.teldavik.vpn.api.ApiClient
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthTest {
    @get:Rule
    val compose = appComposeRule()
    private val server = StubServer()

    @Before
    fun start() = prepareApp()

    @After
    fun stop() = server.close()

    /** Registration, with its form errors and a server refusal. */
    @Test
    fun registerChecksTheFormThenSignsIn() {
        // A pre-registered email makes the first complete submit fail as a duplicate.
        server.register("taken@example.ru")
        val app = AppDriver(compose)
        app.click("Нет аккаунта? Зарегистрируйтесь")
        app.await("Регистрация")
        // An empty form is refused before anything is sent.
        app.click("Зарегистрироваться")
        app.await("Заполните все поля")
        app.type("Имя", "Мария")
        app.type("Email", "taken@example.ru")
        app.type("Пароль", "secret1")
        app.click("Зарегистрироваться")
        app.await("Примите условия использования")
        // The first toggleable node on this screen is the terms checkbox.
        app.toggle()
        app.click("Зарегистрироваться")
        app.await("Пользователь с таким email уже существует")
        // Typing replaces only this field's text; the name, password and ticked box stay, so the
        // next submit can succeed.
        app.type("Email", "maria@example.ru")
        app.click("Зарегистрироваться")
        app.await("Подключить")
        assertTrue(ApiClient.isLoggedIn)
        assertTrue(ApiClient.userName == "Мария")
    }

    @Test
    fun loginShowsTheServerRefusalThenSignsIn() {
        server.register("ivan@example.ru")
        val app = AppDriver(compose)
        app.type("Email", "ivan@example.ru")
        app.type("Пароль", "wrong")
        app.click("Войти")
        app.await("Неверный email или пароль")
        app.type("Пароль", "secret1")
        app.click("Войти")
        app.await("Подключить")
    }

    /** From the auth screen; AppShellTest opens them from the profile. */
    @Test
    fun documentsOpenFromTheTermsAndGoBack() {
        val app = AppDriver(compose)
        app.click("Нет аккаунта? Зарегистрируйтесь")
        // tap(), not click(), because the terms link reacts to touch and has no click action in
        // the semantics tree.
        app.tap("Пользовательское соглашение")
        app.await("Документы")
        assertTrue(app.shows("Политика конфиденциальности"))
        app.click("Назад")
        app.await("Вход")
    }

    /** A wrong code is shown first. */
    @Test
    fun passwordResetTakesTheMailedCode() {
        server.register("olga@example.ru")
        val app = AppDriver(compose)
        app.click("Забыли пароль?")
        // The leading space and capital letter must not stop the reset, as the later login as the
        // lowercase address shows.
        app.type("Email", " Olga@example.ru")
        app.click("Получить код")
        app.await("Код отправлен на")
        // nextResetCode blocks reading the stub's next output line, so it has to follow the
        // request above.
        val code = server.nextResetCode()
        // Any value other than the real code gives a wrong code, e.g. 111111 when the real one
        // happens to be 000000.
        app.type("Код из письма", if (code == "000000") "111111" else "000000")
        app.type("Новый пароль", "newsecret")
        app.click("Сменить пароль")
        app.await("Неверный код")
        app.type("Код из письма", code)
        app.click("Сменить пароль")
        app.await("Пароль изменён!")
        // After success the screen returns to sign-in by itself, polled for up to ten seconds.
        app.waitUntil { app.shows("Вход") }
        assertTrue(ApiClient.login("olga@example.ru", "newsecret").isSuccess)
    }
}
