package com.example.asnapp.ui.notifications

/**
 * Always yields null for any item.
 */
private object NotificationFeedDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
