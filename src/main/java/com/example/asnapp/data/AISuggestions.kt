/*
 * Holds suggested skills, resources, knowledge and interests as string lists.
 */
package com.example.asnapp.data

data class AISuggestions(
    val skills: List<String>,
    val resources: List<String>,
    val knowledge: List<String>,
    val interests: List<String>
)
