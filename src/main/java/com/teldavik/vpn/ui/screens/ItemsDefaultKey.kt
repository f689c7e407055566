package com.teldavik.vpn.ui.screens

import kotlin.jvm.internal.Lambda

// Default for items(): no value for any item.
internal object ItemsDefaultKey : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Returns null for any argument, including null.
     */
    override fun invoke(index: Any?): Any? {
        return null
    }
}
