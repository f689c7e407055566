/*
 * Draws one row of a lazy app list from an index: it looks up the app, checks its package name
 * against the shared selection set, and wraps an AppEntry in a card that is faded to 40% alpha
 * when the app is not selected.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.teldavik.vpn.ui.theme.cardBackground

internal class ItemsContent(
    private val items: List<AppItem>,
    private val selectedApps: MutableState<Set<String>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index comes from the lazy list and must be within items, or the lookup throws.
        val app = this.items[index]
        // Selection is keyed by package name, so items that share one show the same state.
        val isSelected = selectedApps.value.contains(app.packageName)
        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
            shape = RoundedCornerShape(8.dp),
            colors =
                CardDefaults.cardColors(
                    containerColor = if (isSelected) cardBackground else cardBackground.copy(alpha = 0.4f),
                ),
        ) {
            AppEntry(
                checked = isSelected,
                app = app,
                selectedApps = selectedApps,
            )
        }
    }
}
