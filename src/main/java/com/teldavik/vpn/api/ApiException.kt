/*
 * Pairs an HTTP status with a user-facing message; a 401 triggers a token refresh.
 */
package com.teldavik.vpn.api

class ApiException(val code: Int, val detail: String) : Exception(detail)
