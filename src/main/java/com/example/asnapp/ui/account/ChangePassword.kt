package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

// Change the current user's password; returns whether the server accepted it.
suspend fun changePassword(current: String, new: String): Boolean {
    // runCatching catches any exception, so a refusal or a network failure comes back as false.
    return runCatching { ApiClient.changePassword(current, new) }.isSuccess
}
