/*
 * Gives null as the content type for every list item.
 */
package com.example.asnapp.ui.home

internal object NullPostContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
