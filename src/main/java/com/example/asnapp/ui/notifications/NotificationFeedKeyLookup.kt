/*
 * Maps a list index to an item key by applying key to that item.
 */
package com.example.asnapp.ui.notifications

internal class NotificationFeedKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
