package com.example.asnapp.ui.messages

import com.example.asnapp.data.MyGroup

// Maps a lazy list index to the content type of the group at that position.
internal fun conversationGroupContentType(contentType: (MyGroup) -> Any?, items: List<MyGroup>): (Int) -> Any? {
    // The index is looked up in the same list captured here.
    return { index -> contentType(items[index]) }
}
