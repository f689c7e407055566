/*
 * Draws one row of the app picker: a checkbox, then the app's label above its package name. The
 * checked flag comes from the caller. A checkbox change goes to an AppCheckListener, which updates
 * the shared selection and saves it. The row holds no state of its own, so the caller must work
 * out checked again from that selection.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.teldavik.vpn.ui.theme.russianRed
import com.teldavik.vpn.ui.theme.textPrimary
import com.teldavik.vpn.ui.theme.textSecondary

@Composable
fun ColumnScope.AppEntry(
    checked: Boolean,
    app: AppItem,
    selectedApps: MutableState<Set<String>>
) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The listener is remembered with app as its only key. Recompositions of the same row
        // reuse one instance, which keeps the selectedApps state it was first given.
        Checkbox(
            checked = checked,
            onCheckedChange = remember(app) { AppCheckListener(app, selectedApps) },
            colors = CheckboxDefaults.colors(
                checkedColor = russianRed,
                checkmarkColor = Color.White
            )
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = app.label,
                color = textPrimary,
                fontSize = 14.sp
            )
            // The package name is shown in smaller text because it is the value the selection
            // stores.
            Text(
                text = app.packageName,
                color = textSecondary,
                fontSize = 11.sp
            )
        }
    }
}
