/*
 * Requests AI profile suggestions for every category the user filled in and stores the result in
 * Compose state, clearing the loading flag however the request ends.
 */
package com.example.asnapp.ui

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient

suspend fun fetchAiSuggestions(
    skillsCtx: String, amount: Int, resourcesCtx: String, knowledgeCtx: String, interestsCtx: String,
    aiResultState: MutableState<AISuggestions?>,
    aiLoadingState: MutableState<Boolean>
) {
    // Only request suggestions for the categories the user filled in
    val counts = mutableMapOf<String, Int>()
    if (skillsCtx.isNotBlank()) counts["skills"] = amount
    if (resourcesCtx.isNotBlank()) counts["resources"] = amount
    if (knowledgeCtx.isNotBlank()) counts["knowledge"] = amount
    if (interestsCtx.isNotBlank()) counts["interests"] = amount
    // Any exception is caught here, so a failed request leaves the result state null instead of
    // propagating.
    val result = runCatching { ApiClient.fetchAIProfileSuggestions(skillsCtx, resourcesCtx, knowledgeCtx, interestsCtx, counts) }
    aiResultState.value = result.getOrNull()
    aiLoadingState.value = false
}
