/*
 * Serves the mobile app config from memory and refetches it through ApiClient, under a mutex, when
 * it is absent, expired or forced.
 */
package com.example.asnapp.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Tiny in-memory cache for server-owned app configuration.
 *
 * Entries live for the server-provided TTL, but never less than 60 seconds.
 */
object AppConfigStore {
    private val lock = Mutex()
    private var cached: MobileAppConfig? = null
    private var expiresAtMillis: Long = 0L

    suspend fun get(forceRefresh: Boolean = false): MobileAppConfig? = lock.withLock {
        val now = System.currentTimeMillis()
        if (!forceRefresh) {
            cached?.let { config ->
                if (now < expiresAtMillis) return config
            }
        }

        // A failed fetch is swallowed, so the last config is returned even if expired; null only
        // if none was ever stored.
        val fresh = runCatching { ApiClient.fetchMobileAppConfig() }.getOrNull()
        if (fresh != null) {
            cached = fresh
            // Example: a TTL of 300 expires in 300000 ms, while 10 is raised to 60000 ms.
            expiresAtMillis = now + fresh.cacheTtlSeconds.coerceAtLeast(60) * 1000L
        }
        return cached
    }

    fun clear() {
        cached = null
        expiresAtMillis = 0L
    }
}
