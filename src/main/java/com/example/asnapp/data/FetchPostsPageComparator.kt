/*
 * Orders posts newest first by comparing parsed timestamps with the arguments swapped.
 */
package com.example.asnapp.data

class FetchPostsPageComparator : Comparator<Post> {
    override fun compare(o1: Post, o2: Post): Int {
        return compareValues(
            ApiClient.parseTimestamp(o2.timestamp),
            ApiClient.parseTimestamp(o1.timestamp)
        )
    }
}
