/*
 * Reads installed apps from PackageManager and keeps the ones that can be picked. It publishes
 * them to the caller's state, sorted by label without regard to case, and then clears the loading
 * flag.
 */
package com.teldavik.vpn.ui.screens

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import androidx.compose.runtime.MutableState

suspend fun loadInstalledApps(
    context: Context,
    apps: MutableState<List<AppItem>>,
    loading: MutableState<Boolean>
) {
    val pm = context.packageManager
    // Non-system apps pass, and so do four named packages even if they are flagged as system. This
    // app's own package is dropped.
    val installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        .filter { 
            (it.flags and ApplicationInfo.FLAG_SYSTEM) == 0 || 
            it.packageName in listOf("com.google.android.youtube", "com.instagram.android", "com.whatsapp", "org.telegram.messenger")
        }
        .filter { it.packageName != "com.teldavik.vpn" } // Исключаем само приложение
        .map { 
            AppItem(
                packageName = it.packageName,
                label = pm.getApplicationLabel(it).toString(),
                isSystem = (it.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            )
        }
        .sortedBy { it.label.lowercase() }
    
    // The list is assigned before loading is cleared, so any observer that sees loading as false
    // finds the list already filled.
    apps.value = installedApps
    loading.value = false
}
