/*
 * Shows an available update with its version and changelog, a download button, and a "later"
 * button only when a dismiss callback is given. The download button passes the context, URL,
 * version and downloading state to UpdateDownloadClick and is disabled while downloading is true.
 * UpdateButtonContent receives the same state to draw the inside of the button. downloadApk queues
 * the file with the system DownloadManager, so the transfer is handled by the system rather than
 * by this screen.
 */
package com.teldavik.vpn.ui.screens

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.ui.theme.cardBackground
import com.teldavik.vpn.ui.theme.darkBackground
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.russianRed
import com.teldavik.vpn.ui.theme.textPrimary
import com.teldavik.vpn.ui.theme.textSecondary

/**
 * A required update passes a null onDismiss and then has no "later" button.
 */
@Composable
fun UpdateScreen(
    versionName: String,
    changelog: String,
    downloadUrl: String,
    onDismiss: (() -> Unit)?
) {
    val context = LocalContext.current
    // This starts false each time the screen enters composition and is not saved, so leaving and
    // returning enables the button again.
    val downloading = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(darkBackground, cardBackground, darkBackground)))
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Доступно обновление", color = russianGold, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text("Версия $versionName", color = textSecondary, fontSize = 16.sp)
        Spacer(Modifier.height(24.dp))
        Text(changelog, color = textPrimary, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))
        // enabled follows downloading, so once the click handler sets it to true a second tap
        // cannot start another download from this screen.
        Button(
            onClick = UpdateDownloadClick(context, downloadUrl, versionName, downloading),
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = !downloading.value,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = russianRed)
        ) {
            // UpdateButtonContent returns a lambda that is invoked with the button's RowScope as
            // receiver.
            UpdateButtonContent(downloading)(this)
        }
        // The spacer and the button are skipped together, so no empty gap is left under the
        // download button.
        if (onDismiss != null) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onDismiss) {
                Text("Позже", color = textSecondary)
            }
        }
    }
}

/**
 * Enqueues the APK with the system DownloadManager into the public Downloads folder; the
 * notification stays when the download completes.
 */
internal fun downloadApk(context: Context, url: String, fileName: String) {
    // fileName serves both as the notification title and as the saved file's name. The download id
    // returned by enqueue is discarded, so nothing here can track or cancel the download later.
    val request = DownloadManager.Request(Uri.parse(url))
        .setTitle(fileName)
        .setMimeType("application/vnd.android.package-archive")
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
}
