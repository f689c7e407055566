package com.teldavik.vpn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.toOffset
import com.teldavik.vpn.api.ApiClient
import com.teldavik.vpn.data.SettingsManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.test.StandardTestDispatcher
import org.json.JSONObject
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts stubs/api_server.py on a free port of 127.0.0.1 and points the app at it. */
class StubServer(vararg args: String) : AutoCloseable {
    private val process = ProcessBuilder(listOf("python3", "stubs/api_server.py", "--port", "0") + args)
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .start()
    private val out = process.inputStream.bufferedReader()
    val url: String = out.readLine().removePrefix("listening on ")

    init {
        System.setProperty("teldavik.api.url", url)
    }

    /** The code the server printed in place of the reset mail. */
    fun nextResetCode(): String = out.readLine().substringAfterLast(": ")

    /** A raw call, as another client (a second user, the admin) would make it. */
    fun call(path: String, body: JSONObject? = null, token: String? = null): String {
        val conn = URL(url + path).openConnection() as HttpURLConnection
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        return stream.bufferedReader().readText()
    }

    /** Registers a user and gives its access token. */
    fun register(email: String, password: String = "secret1", name: String = ""): String =
        JSONObject(call("/auth/register", JSONObject().put("email", email).put("password", password).put("display_name", name)))
            .getString("access_token")

    override fun close() {
        process.destroy()
        System.clearProperty("teldavik.api.url")
    }
}

/**
 * Compose's test rule with effects that resume on the main thread, as the app's do on a device (the
 * rule's default dispatcher would resume them on the IO threads that the app's calls return from).
 * State changes that an earlier test left unsent are sent first, or the rule never finds Compose idle.
 */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule(): ComposeTestRule = createEmptyComposeRule(StandardTestDispatcher()).let { rule ->
    object : ComposeTestRule by rule {
        override fun apply(base: Statement, description: Description): Statement {
            val inner = rule.apply(base, description)
            return object : Statement() {
                override fun evaluate() {
                    Snapshot.sendApplyNotifications()
                    inner.evaluate()
                }
            }
        }
    }
}

/** Saved state that the app reads at start: onboarding seen, and a signed-in user if given. */
fun prepareApp(signIn: Pair<String, String>? = null) {
    val app = RuntimeEnvironment.getApplication()
    SettingsManager.init(app)
    SettingsManager.setOnboardingDone(true)
    ApiClient.init(app)
    signIn?.let { check(ApiClient.login(it.first, it.second).isSuccess) }
}

/** Runs MainActivity and reads and works its Compose screen through the semantics tree. */
@OptIn(ExperimentalComposeUiApi::class)
class AppDriver(private val compose: ComposeTestRule) {
    /** The rule gives each test its own recomposer, whose clock only idle() moves. */
    val controller: ActivityController<MainActivity> = run {
        compose.mainClock.autoAdvance = false
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    val activity: MainActivity get() = controller.get()

    private fun viewRoot(): ViewRootForTest {
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)!!
    }

    private fun root(): SemanticsNode = viewRoot().semanticsOwner.rootSemanticsNode

    private fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { all += n; n.children.forEach(::walk) }
        walk(root())
        return all
    }

    private fun SemanticsNode.labels(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(): List<String> = nodes().flatMap { it.labels() }

    fun shows(text: String): Boolean = texts().any { text in it }

    /** Runs the main looper for a while, so frames, delays and results posted to it go on. */
    fun idle(ms: Long = 50) {
        // State written outside a composition reaches the recomposer once the change is sent on.
        Snapshot.sendApplyNotifications()
        compose.mainClock.advanceTimeBy(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // Lazy lists compose their rows while measuring, which nothing draws here to start.
        viewRoot().measureAndLayoutForTest()
    }

    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out; the screen shows ${texts()}" }
            Thread.sleep(20)
        }
    }

    fun await(text: String) = waitUntil { shows(text) }

    /** The first node showing the text that can take the action, itself or through an ancestor. */
    private fun nodeWith(text: String, action: SemanticsPropertyKey<*>): SemanticsNode {
        await(text)
        return nodes().filter { n -> n.labels().any { text in it } }.firstNotNullOfOrNull { n ->
            generateSequence(n) { it.parent }.firstOrNull { action in it.config }
        } ?: error("nothing to act on at '$text'")
    }

    fun click(text: String) {
        nodeWith(text, SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /** Clicks the n-th switch or checkbox on the screen. */
    fun toggle(n: Int = 0) {
        waitUntil { nodes().count { SemanticsProperties.ToggleableState in it.config } > n }
        nodes().filter { SemanticsProperties.ToggleableState in it.config }[n].config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /** A finger's tap on the middle of the text, for text that reacts to touch alone. */
    fun tap(text: String) {
        await(text)
        val node = nodes().last { n -> n.labels().any { text in it } }
        val view = activity.window.decorView
        val at = node.positionInWindow + node.size.center.toOffset()
        val time = android.os.SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.x, at.y, 0))
            idle()
        }
    }

    fun type(label: String, value: String) {
        nodeWith(label, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        idle()
    }

    /** Renders the window (needs @GraphicsMode(NATIVE)) and saves it as a PNG when a file is given. */
    fun screenshot(file: File? = null): Bitmap {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file?.outputStream()?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }

    /** Whether the screen's background, at its top-left corner, is dark. */
    fun backgroundIsDark(): Boolean {
        val p = screenshot().getPixel(4, 4)
        return (android.graphics.Color.red(p) + android.graphics.Color.green(p) + android.graphics.Color.blue(p)) / 3 < 128
    }
}
