/*
 * Maps an index to the key the given function returns for that item.
 */
package com.teldavik.vpn.ui.screens

internal class ItemsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<AppItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
