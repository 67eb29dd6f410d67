/*
 * Checks direct messaging in the running app against a backend set up for each test: the
 * conversation list and chat, new messages to several members, deletion, blocking, reporting,
 * search and refused sends. Many tests first send a message from bob to alice over the backend
 * before the screen opens, so a conversation with bob already exists. Some then go on to open that
 * chat. Dialog buttons are matched only inside dialogs, and long lists are scrolled until the
 * wanted node appears. Disappearing texts are awaited until they are gone, and the wait times out
 * otherwise.
 */
package com.example.asnapp.ui.messages

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.example.asnapp.BackendRule
import com.example.asnapp.WAIT_MILLIS
import com.example.asnapp.data.ApiClient
import com.example.asnapp.mainActivityRule
import com.example.asnapp.signIn
import com.example.asnapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Alice and Bob share "Hilo Makers" (with Kai); alice is the first seeded member, id 1.
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val backend = BackendRule()
    private val compose = mainActivityRule()

    /**
     * The backend rule wraps the activity rule, so the server outlives the activity.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * The display line the app shows for bob in lists, chats and dialogs.
     */
    private val bob = "Bob Nakamura (@bob)"

    /**
     * Posts as bob, so the message is already on the server when alice's list first loads.
     */
    private fun bobWrites(text: String) =
        backend.member("bob", "bob123").post("/senddirectmessage", mapOf("recipientId" to "1", "message" to text))

    private fun openMessages() {
        compose.signIn("alice", "alice123")
        compose.onNodeWithText("Messages").performClick()
        compose.waitForText("Find Members")
    }

    private fun gone(text: String) = compose.waitUntil(WAIT_MILLIS) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    /**
     * A label such as Delete also shows in menus and lists, so only the copy inside a dialog is
     * matched.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    private fun openChatWithBob() {
        bobWrites("Aloha Alice")
        openMessages()
        compose.waitForText("Aloha Alice")
        compose.onNodeWithText(bob).performClick()
        // Waiting for the composer hint and then the message ensures the chat, not the list, is
        // showing the text.
        compose.waitForText("Message...")
        compose.waitForText("Aloha Alice")
    }

    // The list is taller than Robolectric's screen, and search results arrive after the typing.
    private fun tap(text: String) = tap(hasText(text))

    private fun tap(node: SemanticsMatcher) {
        compose.waitUntil(WAIT_MILLIS) {
            // Scrolling fails while the node has not appeared yet, so it is retried until
            // waitUntil times out.
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(node) }.isSuccess
        }
        compose.onNode(node).performClick()
    }

    private fun send(text: String) {
        compose.onNodeWithText("Message...").performTextInput(text)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    @Test
    fun conversationListShowsNameAndLastMessageAndOpensTheChat() {
        openChatWithBob()
        // The phone's Back key returns to the list.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("Find Members")
    }

    @Test
    fun chatSendsLikesAndDeletesOwnMessage() {
        openChatWithBob()
        send("Hi Bob")
        compose.waitForText("Hi Bob")
        compose.onAllNodesWithContentDescription("Like").onFirst().performClick()
        // A like count of 1 appearing shows that the like was applied.
        compose.waitForText("1")
        // The last options menu is taken, which belongs to the newest message, the one just sent.
        compose.onAllNodesWithContentDescription("Message options").onLast().performClick()
        compose.onNodeWithText("Delete").performClick()
        inDialog("Delete").performClick()
        gone("Hi Bob")
    }

    @Test
    fun newMessageToSeveralMembersFromSearchAndGroupStartsOneConversation() {
        openMessages()
        compose.onNodeWithText("Search members").performTextInput("bo")
        compose.waitForText(bob)
        // Select switches the search results to picking several members, and the tap on bob then
        // adds him.
        compose.onNodeWithText("Select").performClick()
        compose.onNodeWithText(bob).performClick()
        tap("Hilo Makers")
        // The member themself is left out of the group.
        compose.onNodeWithText("Alice Kahale (@alice)").assertDoesNotExist()
        tap("Kai Mahoe (@kai)")
        // The button's count shows two members picked, bob and Kai.
        tap("Message (2)")
        compose.waitForText("Message...")
        send("Hi both")
        compose.waitForText("Hi both")
        compose.onNodeWithContentDescription("Back").performClick()
        // Back from the chat shows one conversation whose title joins both names.
        compose.waitForText("$bob, Kai Mahoe (@kai)")
    }

    @Test
    fun deletingAConversationAfterConfirmationRemovesIt() {
        bobWrites("Aloha Alice")
        openMessages()
        compose.waitForText(bob)
        // With a single conversation, there is only one Delete icon to match.
        compose.onNodeWithContentDescription("Delete").performClick()
        inDialog("Delete").performClick()
        compose.waitForText("No conversations yet.")
    }

    @Test
    fun aDeleteThatFailsKeepsTheConversation() {
        bobWrites("Aloha Alice")
        openMessages()
        compose.waitForText(bob)
        // Stopping the server makes the delete request fail.
        backend.server.stop()
        compose.onNodeWithContentDescription("Delete").performClick()
        inDialog("Delete").performClick()
        // The empty-list text must not show within 3 seconds, so waitForText timing out is the
        // expected outcome.
        assertThrows(ComposeTimeoutException::class.java) { compose.waitForText("No conversations yet.", 3_000) }
        compose.onNodeWithText(bob).assertExists()
    }

    @Test
    fun blockingFromAConversationStopsTheMemberMessaging() {
        bobWrites("Aloha Alice")
        openMessages()
        compose.waitForText(bob)
        compose.onNodeWithContentDescription("Block User").performClick()
        // In the block dialog, the node carrying bob's name is the one clicked.
        inDialog(bob).performClick()
        compose.waitForText("No conversations yet.")
        // The test expects bob's send to throw IllegalStateException once he is blocked.
        assertThrows(IllegalStateException::class.java) { bobWrites("Still there?") }
    }

    @Test
    fun blockingAMessageSenderStopsTheirMessages() {
        openChatWithBob()
        compose.onNodeWithContentDescription("Message options").performClick()
        compose.onNodeWithText("Block User").performClick()
        inDialog("Block").performClick()
        compose.waitForText("User blocked. They will no longer be able to message you or see you in searches.")
        assertThrows(IllegalStateException::class.java) { bobWrites("Still there?") }
    }

    @Test
    fun reportingAMemberAndAMessageSubmitsTheReportDialog() {
        openChatWithBob()
        compose.onNodeWithContentDescription("Message options").performClick()
        compose.onNodeWithText("Report").performClick()
        inDialog("Spam or scam").performClick()
        compose.onNodeWithText("Reason / additional context").performTextInput("Unwanted ads")
        compose.onNodeWithText("Submit").performClick()
        gone("Report Content")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Search members").performTextInput("bo")
        compose.waitForText(bob)
        // Report User is found by its content description and scrolled to in the search results.
        tap(hasContentDescription("Report User"))
        compose.onNodeWithText("Submit").performClick()
        gone("Report Content")
    }

    @Test
    fun searchNeedsTwoCharacters() {
        openMessages()
        compose.onNodeWithText("Search members").performTextInput("b")
        compose.waitForText("Type at least 2 characters to search users.")
        compose.onNodeWithText(bob).assertDoesNotExist()
        // The field is found by the text it now holds, b, and o is appended to reach two
        // characters.
        compose.onNodeWithText("b").performTextInput("o")
        compose.waitForText(bob)
    }

    @Test
    fun sendingToAMemberWhoBlockedYouShowsTheErrorAndKeepsTheDraft() {
        // bob blocks alice, id 1, before she opens Messages.
        backend.member("bob", "bob123").post("/blockuser", mapOf("userId" to "1", "blocked" to true))
        openMessages()
        // alice reaches bob through the shared group's member list rather than through search.
        tap("Hilo Makers")
        tap(bob)
        compose.waitForText("Message...")
        send("Are you there?")
        // The match is a substring match, since the error may sit inside a longer line.
        compose.waitUntil(WAIT_MILLIS) {
            compose.onAllNodes(hasText("You can't message this member.", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        // The typed draft is still in the field after the refusal.
        compose.onNodeWithText("Are you there?").assertExists()
        // The refused message leaves no conversation behind.
        assertTrue(runBlocking { ApiClient.fetchDirectConversations() }.isEmpty())
    }
}
