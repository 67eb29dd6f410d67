package com.example.asnapp.ui.account

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient

// Delete the account after password confirmation; on success, log out. Returns whether it was
// deleted, so the caller can say when it was not.
suspend fun deleteAccount(auth: AuthViewModel, password: String): Boolean {
    val result = runCatching { ApiClient.deleteAccount(password) }
    // Logout runs only when the call returned without throwing; a failure keeps the session.
    if (result.isSuccess) auth.logout()
    return result.isSuccess
}
