package com.example.asnapp.ui.messages

import com.example.asnapp.data.MyGroup

// Maps a lazy list index to the key of the group at that position.
internal fun conversationGroupKey(key: (MyGroup) -> Any, items: List<MyGroup>): (Int) -> Any {
    // Keys must be unique across items, since Compose lazy lists reject duplicate keys.
    return { index -> key(items[index]) }
}
