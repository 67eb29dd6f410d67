/*
 * A content-type function that returns null for every item, whatever the argument.
 */
package com.example.asnapp.ui.notifications

internal object NullNotificationContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
