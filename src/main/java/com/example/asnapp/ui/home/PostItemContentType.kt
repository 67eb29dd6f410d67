package com.example.asnapp.ui.home

/**
 * Maps a list index to the content type of that element; an index outside items throws.
 */
class ItemContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
