package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient

// Ask the backend for AI profile suggestions based on the given answers.
suspend fun fetchAiSuggestions(
    bg: String, amount: Int,
    av: String,
    kn: String,
    inn: String,
    aiResult: MutableState<AISuggestions?>,
    aiLoading: MutableState<Boolean>
) {
    // Only answered fields get a key, and all share the same amount; e.g. bg and kn filled with
    // amount 3 give skills=3, knowledge=3.
    val freq = mutableMapOf<String, Int>()
    if (bg.isNotBlank())  freq["skills"]    = amount
    if (av.isNotBlank())  freq["resources"] = amount
    if (kn.isNotBlank())  freq["knowledge"] = amount
    if (inn.isNotBlank()) freq["interests"] = amount

    val r = runCatching {
        ApiClient.fetchAIProfileSuggestions(
            bg,
            av,
            kn,
            inn,
            freq
        )
    }
    // A failed request stores null, clearing any earlier result.
    aiResult.value = r.getOrNull()
    // Loading is cleared whether the request succeeded or failed.
    aiLoading.value = false
}
