package com.example.asnapp.ui.messages

// Default content type for list items: none.
internal object DefaultItemContentType : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
