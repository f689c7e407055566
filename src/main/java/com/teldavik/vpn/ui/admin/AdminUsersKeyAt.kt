package com.teldavik.vpn.ui.admin

// Maps an item index to the key of the item at that position.
class AdminUsersKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, otherwise List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
