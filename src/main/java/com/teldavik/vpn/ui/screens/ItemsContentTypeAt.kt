/*
 * Maps an index to the content type computed from that item.
 */
package com.teldavik.vpn.ui.screens

internal class ItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<AppItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
