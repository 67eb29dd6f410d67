package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

// Submit a contact-us message; failures are ignored.
suspend fun submitContact(name: String, email: String, message: String) {
    // Any exception is caught here, so the caller gets no error signal.
    runCatching { ApiClient.submitContact(name, email, message) }
}
