package com.teldavik.vpn.ui.screens

import kotlin.jvm.internal.Lambda

internal class ItemsKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<AppItem>,
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * Index must lie in 0 until items.size; the key lambda never returns null.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
