/*
 * Sends one blocking HTTP call to the backend with query, headers and the stored sessionId,
 * returning the body text or throwing ApiException.
 */
package com.example.asnapp.data

import com.google.gson.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun performRequest(
    path: String,
    query: Map<String, String>?,
    headers: Map<String, String>?,
    method: String,
    body: Map<String, Any?>?
): String {
    val url = ("https://backend.example" + path).toHttpUrl().newBuilder()
    query?.forEach { (k, v) -> url.addQueryParameter(k, v) }

    val builder = Request.Builder()
        .url(url.build())
        .header("Content-Type", "application/json")
    // Caller headers come after Content-Type, so header() lets them replace it.
    headers?.forEach { (k, v) -> builder.header(k, v) }

    val sessionToken = ApiClient.cookieJar.value("sessionId")
    if (sessionToken != null) {
        builder.header("Session-Id", sessionToken)
    }

    // GET sends no body; other methods send body as JSON, or {} when null.
    val requestBody = if (method == "GET") null
    else ApiClient.jsonString(body ?: emptyMap()).toRequestBody(ApiClient.JSON)
    builder.method(method, requestBody)

    ApiClient.client.newCall(builder.build()).execute().use { response ->
        val text = response.body?.string().orEmpty()
        // 401 is checked first, so any server error text is ignored.
        if (response.code == 401) {
            throw ApiException("Not signed in.")
        }
        if (!response.isSuccessful) {
            val parsed = Json.parse(text)
            // A JSON error field is used when present; otherwise, for example, "Request failed
            // (500)."
            val message = if (parsed is JsonObject) parsed.str("error") else null
            throw ApiException(message ?: "Request failed (${response.code}).")
        }
        return text
    }
}
