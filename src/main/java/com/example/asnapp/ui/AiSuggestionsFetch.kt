package com.example.asnapp.ui

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient

suspend fun fetchAiSuggestions(
    bg: String, amount: Int, av: String, kn: String, inn: String,
    aiResultState: MutableState<AISuggestions?>,
    aiLoadingState: MutableState<Boolean>
) {
    // Only request suggestions for the categories the user filled in
    val catAmounts = mutableMapOf<String, Int>()
    // Each filled field asks for the same amount; blank fields get no entry, so an all-blank form
    // sends an empty map.
    if (bg.isNotBlank()) catAmounts["skills"] = amount
    if (av.isNotBlank()) catAmounts["resources"] = amount
    if (kn.isNotBlank()) catAmounts["knowledge"] = amount
    if (inn.isNotBlank()) catAmounts["interests"] = amount
    val result = runCatching { ApiClient.fetchAIProfileSuggestions(bg, av, kn, inn, catAmounts) }
    // Any failure leaves the result null, the same as having no suggestions.
    aiResultState.value = result.getOrNull()
    aiLoadingState.value = false
}
