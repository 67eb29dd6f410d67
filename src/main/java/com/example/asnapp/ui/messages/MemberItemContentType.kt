/*
 * Maps a list index to the content type computed for that item.
 */
package com.example.asnapp.ui.messages

class MemberItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
