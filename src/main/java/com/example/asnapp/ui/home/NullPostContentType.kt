package com.example.asnapp.ui.home

/**
 * Function that ignores its argument and always returns null.
 */
internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
