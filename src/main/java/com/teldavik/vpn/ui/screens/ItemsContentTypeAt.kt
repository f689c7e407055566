package com.teldavik.vpn.ui.screens

import kotlin.jvm.internal.Lambda

internal class ItemsContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<AppItem>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Unlike the key, the content type may be null.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
