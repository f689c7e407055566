package com.teldavik.vpn.ui.admin

// Every log item has the same (null) content type.
internal object AdminLogsNullContentType : (Any?) -> Nothing? {
    /**
     * A null type puts every row in one group, so rows can reuse each other's slots.
     */
    override fun invoke(item: Any?): Nothing? = null
}
