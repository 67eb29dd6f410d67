/*
 * Adapts an item-based key function to index lookup; indexes outside items throw.
 */
package com.example.asnapp.ui.home

class PostItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
