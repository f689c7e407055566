/*
 * Tests the split tunnelling screen. Fake apps are installed through Robolectric's shadow package
 * manager, then the switch and the per-app checkboxes are worked through AppDriver, and the
 * results are read back from SettingsManager. Toggles are addressed by index: index 0 is the
 * screen's switch and each later index is one app row in label order.
 */
package com.teldavik.vpn

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.teldavik.vpn.data.SettingsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplitTunnelTest {
    @get:Rule
    val compose = appComposeRule()
    private val server = StubServer()

    @After
    fun stop() = server.close()

    /**
     * Sets nonLocalizedLabel so the app list can show a label without any resources behind the
     * fake package.
     */
    private fun install(packageName: String, label: String) {
        val info = PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
            }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
    }

    @Test
    fun switchAndChosenAppsAreSaved() {
        install("org.telegram.messenger", "Telegram")
        install("ru.example.maps", "Карты")
        server.register("split@example.ru")
        prepareApp(signIn = "split@example.ru" to "secret1")
        val app = AppDriver(compose)
        app.click("Профиль")
        app.click("Настройки")
        app.click("Раздельное туннелирование")
        // The second row's label showing means the list of installed apps has loaded.
        app.await("Карты")
        app.toggle(0)
        assertTrue(SettingsManager.isSplitTunnelingEnabled())
        // Rows are sorted by label: Telegram, then Карты.
        app.toggle(1)
        assertEquals(setOf("org.telegram.messenger"), SettingsManager.getVpnApps())
        app.click("Назад")
        app.await("Тёмная тема")
        // Reopening the screen must show the saved choice; unticking row 1 and ticking row 2
        // leaves only the maps package selected.
        app.click("Раздельное туннелирование")
        app.await("Карты")
        app.toggle(1)
        app.toggle(2)
        assertEquals(setOf("ru.example.maps"), SettingsManager.getVpnApps())
    }
}
