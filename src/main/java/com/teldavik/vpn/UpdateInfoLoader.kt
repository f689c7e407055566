/*
 * Reads the app's version code and asks ApiClient for update info on the IO dispatcher, then
 * publishes the result into Compose state on the caller's context.
 */
package com.teldavik.vpn

import android.os.Build
import androidx.compose.runtime.MutableState
import com.teldavik.vpn.api.ApiClient
import com.teldavik.vpn.api.UpdateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.loadUpdateInfo(updateInfo: MutableState<UpdateInfo?>) {
    val info = withContext(Dispatchers.IO) {
        val vc = try {
            val pi = packageManager.getPackageInfo(packageName, 0)
            // longVersionCode exists from API 28; toInt keeps only its low 32 bits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode.toInt() else @Suppress("DEPRECATION") pi.versionCode
        } catch (_: Exception) {
            // If the package lookup fails, the update check still runs with version code 1.
            1
        }
        ApiClient.checkUpdate(vc)
    }
    updateInfo.value = info
}
