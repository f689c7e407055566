package com.teldavik.vpn.ui.admin

// Maps an item index to the content type of the item at that position.
class AdminUsersContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, otherwise List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
