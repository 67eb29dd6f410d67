/*
 * Provides the text field and send button for posting to a thread, either as a message to the
 * group or as a reply to a message. The draft lives in newMessage. The reply target comes from
 * replyToState, which the screen can pass in to share; if it does not, a local state is
 * remembered. On send, the draft and reply target are copied before anything changes, then the
 * post runs in a coroutine, and success hands control back through onReload.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.asnapp.data.ApiClient

import kotlinx.coroutines.launch

// The input is cleared on send and the text is put back if posting fails.

@Composable
fun SendMessageBox(threadId: String, onReload: () -> Unit, replyToState: MutableState<String?> = remember { mutableStateOf(null) }) {

    val scope = rememberCoroutineScope()
    // newMessage is remembered per composition, so the draft survives recomposition but is not
    // shared outside this box.
    val newMessage = remember { mutableStateOf("") }
    // The placeholder depends on this: null gives the group prompt, any value gives the reply
    // prompt. The screen sets it when a message's Reply is tapped.
    var replyTo by replyToState

    Row(
        Modifier
            .fillMaxWidth()
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        OutlinedTextField(
            value = newMessage.value,
            onValueChange = { newMessage.value = it },
            modifier = Modifier.weight(1f),
            placeholder = {
                Text(
                    if (replyTo == null) "Message openly to your group…"
                    else "Reply in thread…"
                )
            }
        )
        Spacer(Modifier.width(8.dp))
        // text and parent are read before the field is emptied, so the request uses the values
        // from the moment of the tap and not an empty string or later edits.
        IconButton(onClick = {
            val text = newMessage.value
            val parent = replyTo
            newMessage.value = ""
            scope.launch {
                // replyToState is left unchanged after sending, so later messages keep the same
                // parent until the screen changes it.
                runCatching { ApiClient.postThreadMessage(threadId, text, parent) }.onSuccess { onReload() }.onFailure { newMessage.value = text }

            }

        }) { Icon(Icons.Filled.Send, "Send") }
    }

}
