package com.teldavik.vpn.ui.admin

// Default content type for list items: every item reports none.
object AdminUsersNoContentType : (Any?) -> Nothing? {
    /**
     * A null content type for every item puts them all in one group, so any item's composition can
     * be reused for any other.
     */
    override fun invoke(item: Any?) = null
}
