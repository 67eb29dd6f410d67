/*
 * Exercises the Home feed of the selected group end to end against a backend set up for each test:
 * ordering, empty and failed loads, likes, read state, deletion, reports, group info with join and
 * leave, filters, paging and post creation. Most tests start by signing in, waiting for the feed's
 * header and picking a filter chip, and some switch groups through AuthViewModel rather than the
 * UI. Posts are reached by retrying a scroll of the feed's lazy list until the title has loaded.
 * ApiClient calls then read back what the server stored, so each test checks both the screen and
 * the backend.
 */
package com.example.asnapp.ui.home

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.asnapp.BackendRule
import com.example.asnapp.WAIT_MILLIS
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.data.PostType
import com.example.asnapp.mainActivityRule
import com.example.asnapp.signIn
import com.example.asnapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val backend = BackendRule()
    private val compose = mainActivityRule()

    /**
     * The backend rule wraps the activity rule, so the server runs for the activity's whole life.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private fun node(text: String) = compose.onNodeWithText(text)
    private fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    /**
     * The feed is found as the one node offering scroll-to-index, so this fails if the screen
     * shows none or several such nodes.
     */
    private fun feed() = compose.onNode(hasScrollToIndexAction())

    /** Scrolls the feed to a post (waiting for it to load) and returns it. */
    private fun post(title: String): SemanticsNodeInteraction {
        // Scrolling fails until the title has loaded, so the attempt is retried inside waitUntil.
        compose.waitUntil(WAIT_MILLIS) { runCatching { feed().performScrollToNode(hasText(title)) }.isSuccess }
        return node(title)
    }

    private fun chip(label: String) {
        // Filter chips sit at the top of the feed, so the list is scrolled back to index 0 before
        // the chip is looked up.
        feed().performScrollToIndex(0)
        // isSelectable keeps the chip apart from any post text with the same label.
        compose.onNode(hasText(label) and isSelectable()).performScrollTo().performClick()
    }

    /** Signs in and shows the selected group's feed under the given filter. */
    private fun home(user: String = "alice", password: String = "alice123", filter: String = "All") {
        compose.signIn(user, password)
        compose.waitForText("Group info")
        chip(filter)
    }

    private fun select(group: String) = compose.runOnUiThread {
        // Changes the selected group directly through the activity's AuthViewModel on the UI
        // thread, skipping the Groups tab.
        ViewModelProvider(compose.activity)[AuthViewModel::class.java].selectGroupByName(group)
    }

    private fun newPost(type: String) {
        node("New post").performClick()
        // The type is picked inside the popup menu, so a chip with the same label in the feed is
        // not matched.
        compose.onNode(hasText(type) and hasAnyAncestor(isPopup())).performClick()
        compose.waitForText("New $type")
    }

    /**
     * first throws when the server's list for that type has no post with the given title.
     */
    private fun serverPost(type: PostType, title: String) =
        runBlocking { ApiClient.fetchPostsForType(type, "Hilo Makers") }.first { it.title == title }

    @Test
    fun feedMergesTypesNewestFirstAndHandsLaterPostsToNotifications() {
        home()
        compose.waitForText("Welcome, new makers")
        // A smaller top value means higher on screen, so newest-first puts the welcome thread
        // above the workshop topic.
        val top = { t: String -> node(t).getUnclippedBoundsInRoot().top }
        assertTrue(top("Welcome, new makers") < top("Next workshop topic"))
        post("Help fixing a bike for my nephew")
        backend.member("bob", "bob123").post("/newrequest", mapOf("requestTitle" to "Fresh from Bob"), group = "Hilo Makers")
        // Leaving Home and coming back loads the feed again, which brings in bob's new request.
        node("Groups").performClick()
        node("Home").performClick()
        compose.waitForText("Fresh from Bob")
        // The post that arrived after the first load is also handed to NotificationStore.
        assertTrue(NotificationStore.items().any { it.body == "Fresh from Bob" })
    }

    @Test
    fun anEmptyGroupAndAFailedLoadEachSaySo() {
        val newGroup = mapOf("Name" to "Quiet Cove", "Description" to "New", "RegionName" to "East Hawaii")
        backend.member("bob", "bob123").post("/newgroup", newGroup)
        home(user = "bob", password = "bob123")
        select("Quiet Cove")
        compose.waitForText("No posts in this group yet.")
        // bob never signed in to this private group, so the server refuses its feed.
        select("Ohana Circle")
        compose.waitForText("Server error (403). Sign in to this private group first.")
    }

    @Test
    fun likeShowsAtOnceAndReachesTheServer() {
        home()
        compose.waitForText("Welcome, new makers")
        // The first Like icon belongs to the top post, the same thread whose like count is read
        // back from the server below.
        compose.onAllNodesWithContentDescription("Like")[0].performClick()
        // The icon must turn to Unlike right away; the server's count is only checked afterwards.
        compose.onNodeWithContentDescription("Unlike").assertExists()
        compose.waitUntil(WAIT_MILLIS) { serverPost(PostType.THREAD, "Welcome, new makers").likes == 1 }
    }

    @Test
    fun openingAPostMarksItReadAndBackReturnsToTheFeed() {
        home(filter = "Unread")
        post("Repair cafe").performClick()
        // The New post button vanishing shows that the detail screen has replaced the feed.
        compose.waitUntil(WAIT_MILLIS) { gone("New post") }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Waiting for another unread post confirms the feed is back before the opened post is
        // checked as gone.
        post("Community tool library")
        assertTrue(gone("Repair cafe"))
        chip("All")
        post("Repair cafe")
    }

    @Test
    fun aPostDeletedFromItsDetailLeavesTheFeed() {
        home()
        post("Repair cafe").performClick()
        compose.waitForText("Location: Hilo Public Library")
        node("Delete").performScrollTo().performClick()
        compose.waitForText("Delete this post?")
        // The confirming control is told apart from the detail's Delete text by having both the
        // content description and a click action.
        compose.onNode(hasContentDescription("Delete") and hasClickAction()).performClick()
        post("Next workshop topic")
        compose.waitUntil(WAIT_MILLIS) { runCatching { feed().performScrollToNode(hasText("Repair cafe")) }.isFailure }
        assertTrue(runBlocking { ApiClient.fetchPostsForType(PostType.EVENT, "Hilo Makers") }.none { it.title == "Repair cafe" })
    }

    @Test
    fun reportDialogClosesWhenTheReportWentThrough() {
        home()
        compose.waitForText("Welcome, new makers")
        compose.onAllNodesWithContentDescription("Report post")[0].performClick()
        compose.waitForText("Report Content")
        node("Spam or scam").performClick()
        node("Submit").performClick()
        compose.waitUntil(WAIT_MILLIS) { gone("Report Content") }
    }

    @Test
    fun groupInfoShowsAndJoinMakesTheMemberOneOfIt() {
        home()
        select("Kona Gardeners")
        compose.waitForText("You are not a member of this group.")
        node("Group info").performClick()
        compose.waitForText("Created by Bob Nakamura")
        node("Backyard and community gardens around Kona.").assertExists()
        node("Members: 1").assertExists()
        // Join group sits inside the scrolling feed, so it is scrolled to before the click.
        post("Join group").performClick()
        compose.waitForText("Leave group")
        assertTrue(gone("You are not a member of this group."))
    }

    @Test
    fun leavingTheSelectedGroupMovesToAnotherOfTheMembersGroups() {
        home()
        node("Group info").performClick()
        post("Leave group").performClick()
        // Leaving Hilo Makers, the selected group, moves the selection to alice's other group,
        // whose potluck post then loads.
        compose.waitForText("Ohana Circle")
        post("Family potluck")
    }

    @Test
    fun aRefusedJoinShowsTheServersMessage() {
        home(user = "bob", password = "bob123")
        select("Ohana Circle")
        compose.waitForText("You are not a member of this group.")
        node("Group info").performClick()
        post("Join group").performClick()
        // The 403 text comes from the server when bob asks to join a private group without its
        // password.
        compose.waitUntil(WAIT_MILLIS) { !gone("Server error (403). This group is private; sign in with its password.") }
    }

    @Test
    fun filterShowsOneTypeAndIsRemembered() {
        home(filter = "Event")
        post("Repair cafe")
        assertTrue(gone("Spare lumber") && gone("Welcome, new makers"))
        // The chosen filter is stored in lower case in AppPrefs.
        assertEquals("event", AppPrefs.feedFilter)
    }

    @Test
    fun moreLoadsWhileAPageSaysHasMore() {
        val bob = backend.member("bob", "bob123")
        // HOME_PAGE_SIZE new requests fill the first page, which pushes the oldest seeded request
        // onto the next one.
        repeat(HOME_PAGE_SIZE) { bob.post("/newrequest", mapOf("requestTitle" to "Extra $it"), group = "Hilo Makers") }
        home()
        post("Load more")
        // Before Load more is pressed, the bike request is not yet shown.
        assertTrue(gone("Help fixing a bike for my nephew"))
        node("Load more").performClick()
        post("Help fixing a bike for my nephew")
        assertTrue(gone("Load more"))
        // Two types that together fill a page, each coming back short, leave nothing more.
        bob.post("/newgroup", mapOf("Name" to "Quiet Cove", "Description" to "New", "RegionName" to "East Hawaii"))
        // For an even page size P, P/2 requests plus P/2 events give P posts in total, yet each
        // type's fetch returns fewer than P.
        repeat(HOME_PAGE_SIZE / 2) {
            bob.post("/newrequest", mapOf("requestTitle" to "Cove request $it"), group = "Quiet Cove")
            bob.post("/newevent", mapOf("eventTitle" to "Cove event $it"), group = "Quiet Cove")
        }
        select("Quiet Cove")
        post("Cove event 0")
        // Scrolling to Load more must fail, because the control is absent.
        assertTrue(runCatching { feed().performScrollToNode(hasText("Load more")) }.isFailure)
    }

    @Test
    fun createdPostWithPickedAndSuggestedTagsShowsInTheFeed() {
        home()
        newPost("Request")
        node("Title").performTextInput("Plumbing help")
        node("Description").performTextInput("The sink leaks")
        // Skills are picked in a dialog closed with Done, and the AI suggestion is then added with
        // Apply, so both sources end up in one list.
        node("Skills: none").performScrollTo().performClick()
        compose.waitForText("Carpentry")
        node("Carpentry").performClick()
        node("Done").performClick()
        node("AI suggestions").performScrollTo().performClick()
        node("Generate").performClick()
        compose.waitForText("Plumbing")
        node("Plumbing").performClick()
        node("Apply").performClick()
        compose.waitForText("Skills: Carpentry, Plumbing")
        node("Publish").performScrollTo().performClick()
        compose.waitForText("Group info")
        post("Plumbing help")
        // The server keeps the picked skill first and the suggested one second.
        assertEquals(listOf("Carpentry", "Plumbing"), serverPost(PostType.REQUEST, "Plumbing help").skills)
    }

    @Test
    fun aRefusedCreateShowsTheServersMessage() {
        home()
        newPost("Voting Board")
        node("Title").performTextInput("Pick one")
        node("Options (one per line)").performTextInput("Only")
        node("Publish").performScrollTo().performClick()
        compose.waitForText("Server error (400). A voting board needs at least two options.")
        // The form title still showing means the refused create left the editor open.
        node("New Voting Board").assertExists()
    }
}
