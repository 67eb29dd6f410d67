/*
 * A key function that ignores its argument and returns null.
 */
package com.example.asnapp.ui.messages

object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
