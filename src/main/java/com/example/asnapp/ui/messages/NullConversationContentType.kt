/*
 * Content-type function that returns null for every item of any kind.
 */
package com.example.asnapp.ui.messages

internal object NullConversationContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
