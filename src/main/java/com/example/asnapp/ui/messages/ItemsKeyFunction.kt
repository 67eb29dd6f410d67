/*
 * Maps a list index to the key computed for that item.
 */
package com.example.asnapp.ui.messages

class ItemsKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
