package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

// Change the current user's password; failures are ignored.
suspend fun changePassword(current: String, new: String) {
    // runCatching swallows any exception, so callers never learn whether it succeeded.
    runCatching { ApiClient.changePassword(current, new) }
}
