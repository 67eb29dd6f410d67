/*
 * Lowercases both names with the root locale before comparing, so the order doesn't depend on the
 * device language.
 */
package com.example.asnapp.ui.messages

import java.util.Locale
import kotlin.comparisons.compareValues

// Orders recipients by name, ignoring case.
internal class RecipientNameComparator : Comparator<MessageRecipient> {
    /**
     * Names that differ only by case compare as equal, returning 0.
     */
    override fun compare(first: MessageRecipient, second: MessageRecipient): Int =
        compareValues(first.name.lowercase(Locale.ROOT), second.name.lowercase(Locale.ROOT))
}
