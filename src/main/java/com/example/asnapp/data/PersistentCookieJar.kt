package com.example.asnapp.data

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * A CookieJar that persists the ASN session cookies to SharedPreferences
 * so the logged-in session survives app restarts.
 */
class PersistentCookieJar(context: Context) : CookieJar {

    private val prefs = context.getSharedPreferences("asn_cookies", Context.MODE_PRIVATE)
    /**
     * Cookies are keyed by name only. A cookie with the same name from another domain or path
     * replaces the existing one.
     */
    private val store = mutableMapOf<String, Cookie>()

    init {
        // Rehydrate from disk on construction.
        val url = BASE.toHttpUrlOrNull()
        // Stored cookies are re-parsed against the base URL, not the URL they came from. If the
        // base fails to parse, nothing is restored.
        prefs.getStringSet(KEY, emptySet())?.forEach { raw ->
            url?.let { u -> Cookie.parse(u, raw)?.let { store[it.name] = it } }
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // A cookie sent already expired is the server clearing it.
        cookies.forEach { if (it.expired()) store.remove(it.name) else store[it.name] = it }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        store.values.filter { !it.expired() && it.matches(url) }

    /** Manually set a cookie that expires after seven days. */
    @Synchronized
    fun setCookie(name: String, value: String) {
        // The expiry is now plus 604,800,000 ms, which is seven days.
        val c = Cookie.Builder()
            .domain(BASE.toHttpUrl().host)
            .path("/")
            .name(name)
            .value(value)
            .expiresAt(System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000)
            .build()
        store[name] = c
        persist()
    }

    @Synchronized
    fun clearCookie(name: String) {
        store.remove(name)
        persist()
    }

    @Synchronized
    fun value(name: String): String? = store[name]?.takeUnless { it.expired() }?.value

    @Synchronized
    fun hasSession(): Boolean = !value("sessionId").isNullOrEmpty()

    /** Wipe every stored cookie. */
    @Synchronized
    fun clearAll() {
        // Unlike persist, this removes the key instead of writing an empty set.
        store.clear()
        prefs.edit().remove(KEY).apply()
    }

    /** A cookie past its expiry is neither kept, sent nor read. */
    private fun Cookie.expired() = expiresAt <= System.currentTimeMillis()

    private fun persist() {
        // The set is rewritten in full each time, so removals and expirations are reflected on
        // disk. toString gives the Set-Cookie form that Cookie.parse reads back.
        prefs.edit().putStringSet(KEY, store.values.map { it.toString() }.toSet()).apply()
    }

    companion object {
        private const val KEY = "cookies"
        /** The backend base: the system property asn.backend points the app at another server. */
        val BASE: String get() = System.getProperty("asn.backend") ?: "https://app-backend.example"
    }
}
