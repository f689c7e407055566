/*
 * One chat message parsed from the messages endpoint; createdAt keeps the server's raw string.
 */
package com.teldavik.vpn.api

data class ChatMsg(
    val id: Int,
    val message: String,
    val isFromAdmin: Boolean,
    val isRead: Boolean,
    val createdAt: String
)
