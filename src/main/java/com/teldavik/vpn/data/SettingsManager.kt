/*
 * Keeps app settings in one private SharedPreferences file. Until init runs, every getter returns
 * its default and every setter does nothing.
 */
package com.teldavik.vpn.data

import android.content.Context
import android.content.SharedPreferences

object SettingsManager {

    private const val PREFS_NAME = "teldavik_settings"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Calling init again only points prefs at the same named file again.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // Тёмная тема по умолчанию, как у TeldavikTheme
    fun isDarkTheme(): Boolean = prefs?.getBoolean("dark_theme", true) ?: true

    fun setDarkTheme(enabled: Boolean) {
        // apply writes to disk in the background, and the in-memory value changes at once.
        prefs?.edit()?.putBoolean("dark_theme", enabled)?.apply()
    }

    val onboardingDone: Boolean get() = prefs?.getBoolean("onboarding_done", false) ?: false

    fun setOnboardingDone(done: Boolean) {
        prefs?.edit()?.putBoolean("onboarding_done", done)?.apply()
    }

    fun isSplitTunnelingEnabled(): Boolean = prefs?.getBoolean("split_tunneling", false) ?: false

    fun setSplitTunnelingEnabled(enabled: Boolean) {
        prefs?.edit()?.putBoolean("split_tunneling", enabled)?.apply()
    }

    /**
     * toSet copies the result, because the set that getStringSet returns must not be changed.
     */
    fun getVpnApps(): Set<String> = prefs?.getStringSet("vpn_apps", null)?.toSet() ?: emptySet()

    fun setVpnApps(apps: Set<String>) {
        prefs?.edit()?.putStringSet("vpn_apps", apps)?.apply()
    }
}
