/*
 * Maps a list index to a key computed from the item there.
 */
package com.example.asnapp.ui.messages

internal class ConversationItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
