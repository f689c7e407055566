package com.teldavik.vpn.ui.screens

// Content type for items(): none for any item.
internal object ItemsNullContentType : (Any?) -> Any? {
    /**
     * Returns null for any argument, including null.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
