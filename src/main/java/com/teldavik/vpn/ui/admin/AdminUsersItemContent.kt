/*
 * Draws one entry of the admin user list: the item at the given index is read as a JSONObject and
 * its fields fill a card. A weighted column holds name, e-mail and creation date, followed by an
 * optional admin badge and a block button. The scope and the total, users and loading state
 * holders are not read here. They are only passed on, with the user, to BlockUserAction when the
 * button is built.
 */
package com.teldavik.vpn.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.teldavik.vpn.ui.theme.russianGold

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

// Renders one user card: name, e-mail, creation date, admin badge and action button.
class AdminUsersItemContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val total: MutableIntState,
    private val users: MutableState<List<JSONObject>>,
    private val loading: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The list must hold JSONObject items, since any other item type makes this cast throw
        // ClassCastException.
        val user = items[index] as JSONObject
        // A user without an is_active key counts as active. The flag sets the name colour and is
        // passed to BlockIcon.
        val isActive = user.optBoolean("is_active", true)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            // The column takes weight 1f, so it fills all leftover width and pushes the badge and
            // button to the right end of the row.
            Row(modifier = Modifier.padding(14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The dash is shown only when display_name is missing.
                    Text(
                        text = user.optString("display_name", "—"),
                        color = if (isActive) MaterialTheme.colorScheme.onSurface else Color.Gray,
                        fontWeight = FontWeight.Medium
                    )
                    // With no fallback given, optString returns an empty string when email is
                    // missing, so the line stays but shows no text.
                    Text(
                        text = user.optString("email"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                    // Only the date part of the timestamp is shown.
                    Text(
                        text = user.optString("created_at", "").take(10),
                        color = Color.Gray,
                        fontSize = 11.sp
                    )
                }
                // optBoolean defaults to false here, so the badge appears only when is_admin is
                // present and true.
                if (user.optBoolean("is_admin")) {
                    Text(text = "admin", color = russianGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    // Keeps the badge from touching the button.
                    Spacer(Modifier.width(8.dp))
                }
                // A new BlockUserAction is built on each recomposition, holding this user and the
                // same shared state holders.
                IconButton(
                    onClick = BlockUserAction(scope, user, total, users, loading),
                    content = { BlockIcon(isActive) },
                )
            }
        }
    }
}
