package com.lansaza.app

/**
 * Each call builds a new client for the fixed base URL.
 */
object ApiClientFactory : () -> ApiClient {
    override fun invoke(): ApiClient {
        return ApiClient("https://api.vpn-service.example")
    }
}
