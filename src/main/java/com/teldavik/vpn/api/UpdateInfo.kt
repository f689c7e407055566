/*
 * Holds an update's version, file, changelog, required flag and download URL.
 */
package com.teldavik.vpn.api

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val fileName: String,
    val changelog: String,
    val required: Boolean,
    val downloadUrl: String
)
