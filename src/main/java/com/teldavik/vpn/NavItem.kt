/*
 * Draws one bottom-bar tab as an icon above a small label, and selection switches both the icon
 * variant and the tint.
 */
package com.teldavik.vpn

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldavik.vpn.ui.theme.russianGold
import com.teldavik.vpn.ui.theme.textSecondary

/**
 * One bottom-bar tab: the filled icon when selected, the outlined one otherwise; the whole tab is
 * clickable.
 */
@Composable
internal fun NavItem(
    filledIcon: ImageVector,
    outlinedIcon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The icon and the label take the same tint, so both change together when selection changes.
    val color = if (selected) russianGold else textSecondary
    // clickable comes before padding in the chain, so the 16 by 6 dp padding is part of the tap
    // area.
    Column(
        modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The description is null, so screen readers rely on the label text below.
        Icon(if (selected) filledIcon else outlinedIcon, contentDescription = null, tint = color)
        Text(label, color = color, fontSize = 12.sp, style = MaterialTheme.typography.bodyMedium)
    }
}
