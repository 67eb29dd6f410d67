package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

// Submit a suggestion; failures are ignored.
suspend fun submitSuggestion(title: String, message: String, contact: String) {
    // Exceptions are caught and dropped; the caller cannot tell if submission failed.
    runCatching { ApiClient.submitSuggestion(title, message, contact) }
}
