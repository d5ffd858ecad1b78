/*
 * Sends one JSON HTTP request under the base URL and returns the response body as a JSONObject. A
 * non-2xx status throws ApiException with the status and server detail, or UnauthorizedException
 * for 401; the connection is always disconnected.
 */
package com.lansaza.app

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class ApiClient(private val baseUrl: String) {
    class ApiException(val statusCode: Int, val serverDetail: String) : Exception("HTTP $statusCode: $serverDetail")
    class UnauthorizedException(detail: String) : Exception(detail)

    @Throws(ApiException::class)
    fun request(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val url = URL(baseUrl + path)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 10000
            conn.readTimeout = 15000
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")

            // A null or blank token sends no Authorization header.
            if (!token.isNullOrBlank()) conn.setRequestProperty("Authorization", "Bearer $token")

            if (body != null) {
                conn.doOutput = true
                conn.outputStream.use { os ->
                    os.write(body.toString().toByteArray(Charsets.UTF_8))
                }
            }

            val code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            // Error responses are read from the error stream, which may be null; the body is then
            // the empty string.
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""

            if (code !in 200..299) {
                // For a body like {"detail":"expired"} the detail is expired; a body that is not
                // JSON is used whole.
                val detail = try {
                    JSONObject(text).optString("detail", text)
                } catch (_: Exception) {
                    text
                }
                // A 401 raises UnauthorizedException rather than ApiException, so callers can
                // handle it apart from other errors; its message is the detail.
                if (code == 401) throw UnauthorizedException(detail)
                throw ApiException(code, detail)
            }

            // A 2xx body that is empty or not a JSON object makes this throw JSONException.
            return JSONObject(text)
        } finally {
            conn.disconnect()
        }
    }
}
