/*
 * Wraps blocking one listed user as a click-handler function object, sending the request and then
 * refreshing the shared total, list and loading state through loadAdminUsers.
 */
package com.teldavik.vpn.ui.admin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.teldavik.vpn.api.AdminApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Blocks the user off the main thread, then reloads the user list.
internal class BlockUserAction(private val scope: CoroutineScope, private val user: JSONObject, private val total: MutableIntState, private val users: MutableState<List<JSONObject>>, private val loading: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // If the JSON has no "id", optInt returns 0, and 0 is sent.
            withContext(Dispatchers.IO) { AdminApi.blockUser(user.optInt("id")) }
            // This reload starts only after blockUser returns, and it is skipped if blockUser
            // throws.
            loadAdminUsers(scope, total, users, loading)
        }
    }
}
