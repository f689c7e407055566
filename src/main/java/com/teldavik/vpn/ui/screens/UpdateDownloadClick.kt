/*
 * Click handler that sets the shared downloading flag, which the button content reads, then starts
 * the APK download under a file name built from the version.
 */
package com.teldavik.vpn.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

internal class UpdateDownloadClick(
    private val context: Context,
    private val downloadUrl: String,
    private val versionName: String,
    private val downloading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        downloading.value = true
        // For example, versionName "1.2" gives "teldavik-v1.2.apk".
        val filename = "teldavik-v$versionName.apk"
        downloadApk(context, downloadUrl, filename)
    }
}
