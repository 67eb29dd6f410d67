/*
 * Robolectric UI tests for the post detail screen. Every test signs in as alice, scrolls the Home
 * feed to a post, opens it and then checks or acts on what the detail shows. In some tests a
 * second member, bob, posts or deletes through backend.member behind the UI's back, and the test
 * then checks how the screen reacts. Where it matters, a result is checked twice: once on screen,
 * and once by asking ApiClient directly for the server's copy.
 */
package com.example.asnapp.ui.post

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.asnapp.BackendRule
import com.example.asnapp.WAIT_MILLIS
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.data.PostType
import com.example.asnapp.mainActivityRule
import com.example.asnapp.signIn
import com.example.asnapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The post detail's jobs, as alice opens the seed's Hilo Makers posts from the Home feed. */
@RunWith(RobolectricTestRunner::class)
class PostDetailTest {
    /**
     * Not a rule on its own; it runs only because chain lists it, and tests also call it directly
     * to act as other members.
     */
    private val backend = BackendRule()
    private val compose = mainActivityRule()

    /**
     * The outer rule wraps the inner one, so the backend is started before the activity launches
     * and stopped only after the activity ends. Swapping the order would launch the activity
     * before the backend rule ran.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Checks once, without waiting: true when no node carries exactly this text. hasText matches
     * whole texts, case-sensitively, by default, so gone("Vote") ignores "Your vote: Solar
     * basics". Callers that expect something to disappear wrap this in waitUntil.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    /**
     * Scrolls first so that a node below the fold can still be clicked. onNodeWithText fails when
     * the text matches more than one node, so repeated labels such as Reply or Send go through nth
     * instead.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * i counts matches in the order onAllNodesWithText returns them, which is semantics-tree
     * order.
     */
    private fun nth(text: String, i: Int) = compose.onAllNodesWithText(text)[i].performScrollTo().performClick()
    /**
     * A blocking read that bypasses the UI. It gives null when no post of that type in Hilo Makers
     * has exactly this title, so callers apply !! or ?. to the result.
     */
    private fun server(type: PostType, title: String) =
        runBlocking { ApiClient.fetchPostsForType(type, "Hilo Makers") }.firstOrNull { it.title == title }

    /** Waits for a text shown outside the input fields (a sent draft is no proof). */
    private fun shown(text: String) =
        compose.waitUntil(WAIT_MILLIS) { compose.onAllNodes(hasText(text) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The feed counts as back once any node offers scroll-to-index, the same list that open()
     * scrolls. It waits for the list but does not check any post title.
     */
    private fun feedShown() = compose.waitUntil(WAIT_MILLIS) { compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }

    /** Signs in and shows the whole feed: posts read in an earlier test leave the unread filter. */
    private fun signIn() {
        compose.signIn("alice", "alice123")
        // Waits for the Home screen before touching the filter.
        compose.waitForText("Group info")
        // isSelectable limits the match to the filter chip, so the click cannot land on some other
        // text that reads All.
        compose.onNode(hasText("All") and isSelectable()).performScrollTo().performClick()
    }

    /** Opens a post from the feed (signing in first) and waits for one of its detail's texts. */
    private fun open(title: String, shows: String, signIn: Boolean = true) {
        if (signIn) signIn()
        // runCatching turns both failures into false: no scrollable list yet, or the title not
        // among its items yet. waitUntil therefore keeps retrying until WAIT_MILLIS runs out.
        compose.waitUntil(WAIT_MILLIS) {
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(title)) }.isSuccess
        }
        compose.onNodeWithText(title).performClick()
        // shows is waited for, not asserted, because the detail's content arrives some time after
        // the click.
        compose.waitForText(shows)
    }

    @Test
    fun eachTypeShowsItsDetailAndBackReturns() {
        // Signs in once. After each Back the feed is already showing, so every open in the loop
        // passes signIn = false.
        signIn()
        // Each pair is a title and the texts its detail must show. The first text also serves as
        // open's ready signal.
        listOf(
            "Help fixing a bike for my nephew" to listOf("Notes: Weekends work best.", "Skills: Bike repair", "I can take a look on Saturday."),
            "Community tool library" to listOf("Benefits: Everyone in the neighborhood", "Count me in for the shelves."),
            "Repair cafe" to listOf("Date: 2030-06-14 10:00", "Location: Hilo Public Library"),
            "Spare lumber" to listOf("Location: Keaukaha", "Resources: Truck"),
            "Next workshop topic" to listOf("Composting: 0", "Knife sharpening: 0"),
            "Welcome, new makers" to listOf("Aloha Bob, I build garden beds.", "Hi all, I take photos."),
        ).forEach { (title, texts) ->
            open(title, texts.first(), signIn = false)
            // assertExists on a single-node finder fails on zero matches and also on several, so
            // each listed text must appear exactly once.
            texts.forEach { compose.onNodeWithText(it).assertExists() }
            // Opened from the feed, not from a notification: no notification action is offered.
            assertTrue(gone("Delete notification"))
            tap("Back")
            // Makes sure the feed is up again before the loop opens the next title.
            feedShown()
        }
    }

    @Test
    fun commentsAddReplyEditLikeAndDeleteReloadTheList() {
        open("Community tool library", "Count me in for the shelves.")
        compose.onNodeWithText("Add a comment").performTextInput("Shelves on Sunday?")
        tap("Send")
        shown("Shelves on Sunday?")
        // Reply, Edit and Delete all use index 0, so they all act on the same first comment. The
        // final wait depends on this: deleting that comment must also remove the reply under it.
        nth("Reply", 0)
        // Takes the first editable field as the reply box, so that box must come before the "Add a
        // comment" field in semantics order.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Sunday works")
        // Send also labels the main comment button, hence nth; by the same ordering, index 0 is
        // the reply's Send.
        nth("Send", 0)
        shown("Sunday works")
        nth("Edit", 0)
        // performTextReplacement clears the field first, so the saved text is exactly the new
        // string.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Count me in twice")
        tap("Save")
        shown("Count me in twice")
        compose.onAllNodesWithContentDescription("Like comment")[0].performScrollTo().performClick()
        compose.waitForText("1")
        nth("Delete", 0)
        // Both texts must vanish within the wait: the edited comment and the reply it holds.
        compose.waitUntil(WAIT_MILLIS) { gone("Count me in twice") && gone("Sunday works") }
    }

    @Test
    fun aVoteShowsInTheCountsAndNoSecondVoteIsOffered() {
        open("Next workshop topic", "Solar basics: 0")
        // Each option row shows its label and count together, so the same text serves both as the
        // wait in open and as the tap target.
        tap("Solar basics: 0")
        tap("Vote")
        compose.waitForText("Solar basics: 1")
        compose.onNodeWithText("Your vote: Solar basics").assertExists()
        // Checked once, right after the count reached 1. Because hasText matches whole texts,
        // "Your vote: Solar basics" does not count as the button.
        assertTrue(gone("Vote"))
    }

    @Test
    fun threadMessagesPostReplyAndLike() {
        open("Welcome, new makers", "Hi all, I take photos.")
        compose.onNodeWithText("Message openly to your group…").performTextInput("Aloha everyone")
        // The composer's Send is matched by content description together with a click action,
        // which skips any non-clickable node with the same description.
        compose.onNode(hasContentDescription("Send") and hasClickAction()).performScrollTo().performClick()
        shown("Aloha everyone")
        // Index 2 is the third Reply. The next wait confirms that it targets Kai Mahoe's message
        // before anything is typed.
        nth("Reply", 2)
        compose.waitForText("Replying to Kai Mahoe")
        compose.onNodeWithText("Reply in thread…").performTextInput("Great photos")
        compose.onNode(hasContentDescription("Send") and hasClickAction()).performScrollTo().performClick()
        shown("Great photos")
        // After the screen shows the reply, the server is checked too: the thread is found by its
        // title, and Kai Mahoe's message must hold the reply.
        val thread = server(PostType.THREAD, "Welcome, new makers")!!
        val kai = runBlocking { ApiClient.fetchMessageThreadDetail(thread.id) }.messages.first { it.author == "Kai Mahoe" }
        assertTrue(kai.replies.any { it.text == "Great photos" })
        compose.onAllNodesWithContentDescription("Like message")[0].performScrollTo().performClick()
        compose.waitForText("1")
    }

    @Test
    fun likingThePostReachesTheServer() {
        open("Spare lumber", "Location: Keaukaha")
        // hasContentDescription matches exactly by default, so this picks the post's Like and not
        // "Like comment" or "Like message".
        compose.onNode(hasContentDescription("Like") and hasClickAction()).performScrollTo().performClick()
        compose.waitForText("1")
        // The server is polled rather than read once, so the check still passes if the write lands
        // after the screen already shows 1.
        compose.waitUntil(WAIT_MILLIS) { server(PostType.GIVEAWAY, "Spare lumber")?.likes == 1 }
    }

    @Test
    fun theReportDialogSendsTheReportAndClosesOnSuccess() {
        // Set before the report is sent and the admin notifications are read.
        System.setProperty("asn.stub.admins", "alice")
        open("Spare lumber", "Location: Keaukaha")
        tap("Report")
        compose.waitForText("Report Content")
        compose.onNodeWithText("Spam or scam").performClick()
        compose.onNodeWithText("Reason / additional context").performTextInput("Posted twice")
        compose.onNodeWithText("Submit").performClick()
        // The dialog closing is the success signal.
        compose.waitUntil(WAIT_MILLIS) { gone("Report Content") }
        val items = runBlocking { ApiClient.fetchAdminNotifications() }
        // Cleared before the assertion, so a failing check does not leave the property set.
        System.clearProperty("asn.stub.admins")
        assertTrue(items.any { "Spare lumber" in it.body && "Spam or scam" in it.body })
    }

    @Test
    fun aFailedFetchShowsItsMessage() {
        val bob = backend.member("bob", "bob123")
        // bob creates the request before alice signs in, so the feed she loads already lists it.
        bob.post("/newrequest", mapOf("requestTitle" to "Soon gone"), group = "Hilo Makers")
        signIn()
        compose.waitForText("Soon gone")
        // Deleted while the feed still shows the title, so opening it makes the detail fetch meet
        // a missing post. The wait text in open is the error that the detail displays.
        bob.post("/deletepost", mapOf("postId" to server(PostType.REQUEST, "Soon gone")!!.id, "postType" to "request"))
        open("Soon gone", "Server error (404). Request not found.", signIn = false)
    }

    @Test
    fun aCommentTheServerRefusesKeepsTheDraft() {
        val bob = backend.member("bob", "bob123")
        bob.post("/newrequest", mapOf("requestTitle" to "Short lived"), group = "Hilo Makers")
        // Here the detail has already loaded (Comments (0)) before bob deletes the post, so only
        // the comment send runs into the missing post.
        open("Short lived", "Comments (0)")
        bob.post("/deletepost", mapOf("postId" to server(PostType.REQUEST, "Short lived")!!.id, "postType" to "request"))
        compose.onNodeWithText("Add a comment").performTextInput("Too late")
        tap("Send")
        // shown is not used here, because shown skips input fields and the refused comment is
        // expected to stay there as a draft.
        compose.waitForText("Too late")
    }

    @Test
    fun loadedCommentsReachTheNotifications() {
        open("Help fixing a bike for my nephew", "I can take a look on Saturday.")
        val request = server(PostType.REQUEST, "Help fixing a bike for my nephew")!!
        // bob comments through the backend while alice has the detail open. Her own send then
        // brings his comment onto her screen.
        backend.member("bob", "bob123").post("/newcomment", mapOf("postId" to request.id, "postType" to "request", "content" to "Bring a pump"))
        compose.onNodeWithText("Add a comment").performTextInput("Thanks")
        tap("Send")
        shown("Bring a pump")
        // The loaded comment must also reach the local NotificationStore, matched by its exact
        // body.
        assertTrue(NotificationStore.items().any { it.body == "Bring a pump" })
    }
}
