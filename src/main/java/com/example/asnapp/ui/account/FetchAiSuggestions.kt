package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient

// Ask the backend for AI profile suggestions based on the given answers.
suspend fun fetchAiSuggestions(
    skillsCtx: String, amount: Int,
    resourcesCtx: String,
    knowledgeCtx: String,
    interestsCtx: String,
    aiResult: MutableState<AISuggestions?>,
    aiLoading: MutableState<Boolean>
) {
    // Only answered fields get a key, and all share the same amount; e.g. skillsCtx and
    // knowledgeCtx filled with amount 3 give skills=3, knowledge=3.
    val counts = mutableMapOf<String, Int>()
    if (skillsCtx.isNotBlank())    counts["skills"]    = amount
    if (resourcesCtx.isNotBlank()) counts["resources"] = amount
    if (knowledgeCtx.isNotBlank()) counts["knowledge"] = amount
    if (interestsCtx.isNotBlank()) counts["interests"] = amount

    val result = runCatching {
        ApiClient.fetchAIProfileSuggestions(
            skillsCtx,
            resourcesCtx,
            knowledgeCtx,
            interestsCtx,
            counts
        )
    }
    // A failed request stores null, clearing any earlier result.
    aiResult.value = result.getOrNull()
    // Loading is cleared whether the request succeeded or failed.
    aiLoading.value = false
}
