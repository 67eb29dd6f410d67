/*
 * Returns null as the content type for any member item.
 */
package com.example.asnapp.ui.messages

internal object NullMemberContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
