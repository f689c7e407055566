/*
 * Tests how the main screen's connect button drives TeldavikVpnService, and when the activity
 * stops the service. Each test signs in first and resets the service's state to DISCONNECTED,
 * because that state is read through the class rather than an instance. Robolectric records which
 * activities and services are started or stopped, and the tests read those records from the
 * shadows to see what the app asked for.
 */
package com.teldavik.vpn

import android.app.Activity
import com.teldavik.vpn.service.TeldavikVpnService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VpnTest {
    @get:Rule
    val compose = appComposeRule()
    private val server = StubServer()

    @Before
    fun signIn() {
        server.register("vpn@example.ru")
        prepareApp(signIn = "vpn@example.ru" to "secret1")
        // The state is reached through the class itself, so it is reset here rather than inherited
        // from an earlier test.
        TeldavikVpnService.state.value = VpnState.DISCONNECTED
    }

    @After
    fun stop() = server.close()

    /** Permission first; the service goes CONNECTING, and with no tunnel back to DISCONNECTED. */
    @Test
    fun toggleAsksForPermissionThenRunsTheService() {
        val app = AppDriver(compose)
        app.click("Подключить")
        // Connecting first asks for VPN permission through an activity started for a result,
        // before any service starts.
        val request = shadowOf(app.activity).nextStartedActivityForResult
        assertNotNull(request)
        val application = shadowOf(RuntimeEnvironment.getApplication())
        assertNull(application.nextStartedService)

        // Feeding back RESULT_OK stands for the user granting permission, after which the service
        // is started.
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        app.await("Подключение...")
        assertEquals(TeldavikVpnService::class.java.name, application.nextStartedService.component!!.className)

        // Under Robolectric establish() gives no descriptor, as on a device that is not prepared.
        Robolectric.buildService(TeldavikVpnService::class.java).create().startCommand(0, 1)
        app.await("Отключено")
        assertEquals(VpnState.DISCONNECTED, TeldavikVpnService.state.value)
    }

    @Test
    fun vpnStopsWhenTheActivityFinishesButNotOnRotation() {
        val app = AppDriver(compose)
        app.await("Подключить")
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // recreate() passes through a configuration change such as rotation, which must not stop
        // the service.
        app.controller.recreate()
        assertNull(application.nextStoppedService)
        // Only an activity that is finishing stops the service when it is destroyed.
        app.activity.finish()
        app.controller.pause().stop().destroy()
        assertEquals(TeldavikVpnService::class.java.name, application.nextStoppedService.component!!.className)
    }
}
