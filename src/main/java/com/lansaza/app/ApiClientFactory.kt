package com.lansaza.app

/**
 * Each call builds a new client for the fixed base URL (or lansaza.api.url, when set).
 */
object ApiClientFactory : () -> ApiClient {
    override fun invoke(): ApiClient {
        return ApiClient(System.getProperty("lansaza.api.url") ?: "https://api.vpn-service.example")
    }
}
