/*
 * Sends the sign-up form's values to the backend in one call and reports the outcome through
 * Compose state. The loading flag is cleared whatever happens. A success sets the success flag,
 * and a failure stores the exception's message in the error state.
 */
package com.example.asnapp.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.example.asnapp.data.ApiClient

/**
 * Submits the new account to the backend, then updates the loading,
 * success and error state.
 */
suspend fun submitAccount(
    skills: SnapshotStateList<String>,
    resources: SnapshotStateList<String>,
    knowledge: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    usernameState: MutableState<String>,
    passwordState: MutableState<String>,
    nameState: MutableState<String>,
    emailState: MutableState<String>,
    ageOkState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    successState: MutableState<Boolean>,
    errorState: MutableState<String>
) {
    val result = runCatching {
        // Name, username and email are trimmed, but the password is sent exactly as typed. The
        // snapshot lists are copied into plain lists before the call.
        ApiClient.createAccount(
            username = usernameState.value.trim(),
            password = passwordState.value,
            name = nameState.value.trim(),
            email = emailState.value.trim(),
            skills = skills.toList(),
            resources = resources.toList(),
            knowledge = knowledge.toList(),
            interests = interests.toList(),
            ageConfirmed = ageOkState.value
        )
    }
    loadingState.value = false
    if (result.isSuccess) successState.value = true
    // An exception with no message falls back to the fixed text.
    result.exceptionOrNull()?.let { errorState.value = it.message ?: "Could not create account." }
}
