/*
 * Sends the chosen visibility to the backend, reporting no outcome.
 */
package com.example.asnapp.ui.account

import com.example.asnapp.data.AccountVisibility
import com.example.asnapp.data.ApiClient

// Persist the chosen privacy setting.
suspend fun updatePrivacy(visibility: AccountVisibility) {
    // Any exception is caught and dropped here.
    runCatching { ApiClient.updateUserPrivacy(visibility) }
}
