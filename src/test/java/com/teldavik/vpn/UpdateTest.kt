/*
 * Tests the update offer shown at start. Each test first calls release, which writes a
 * version.json and an APK file into a fresh temporary folder, starts StubServer serving that
 * folder, and saves onboarding as done without a sign-in. A required release must offer no way to
 * put the update off, and an optional one hands the download to DownloadManager, checked through
 * its Robolectric shadow.
 */
package com.teldavik.vpn

import android.app.DownloadManager
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val compose = appComposeRule()

    @get:Rule
    val folder = TemporaryFolder()
    /**
     * lateinit because the server's arguments name a folder created inside the test; both tests
     * call release, so stop() always finds it set.
     */
    private lateinit var server: StubServer

    private fun release(required: Boolean) {
        val dir = folder.newFolder()
        File(dir, "app-2.apk").writeBytes(byteArrayOf(0x50, 0x4b, 3, 4))
        // file_name must match the APK written above, since the download URL is built from it.
        File(dir, "version.json").writeText(
            JSONObject().put("version_code", 2).put("version_name", "1.1").put("file_name", "app-2.apk")
                .put("changelog", "Новый сервер").put("required", required).toString()
        )
        server = StubServer("--release-dir", dir.path)
        prepareApp()
    }

    @After
    fun stop() = server.close()

    @Test
    fun offeredUpdateIsShownDownloadedAndCanWait() {
        release(required = false)
        val app = AppDriver(compose)
        app.await("Версия 1.1")
        assertTrue(app.shows("Новый сервер"))
        app.click("Обновить")
        app.await("Скачивание...")
        val downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        // The download address is the server URL plus /app/download/ plus file_name.
        assertEquals("${server.url}/app/download/app-2.apk", shadowOf(downloads.getRequest(0)).uri.toString())
        app.click("Позже")
        // "Позже" dismisses the offer and leaves the sign-in screen in view.
        app.await("Вход")
    }

    @Test
    fun requiredUpdateCannotBeDismissed() {
        release(required = true)
        val app = AppDriver(compose)
        app.await("Версия 1.1")
        // Without "Позже" a required update cannot be put off.
        assertFalse(app.shows("Позже"))
    }
}
