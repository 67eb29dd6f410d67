/*
 * Signs in through the UI and works each Account section, then checks the server's state through
 * ApiClient or a separate Member session. ApiClient's session is the app's own, so calls after
 * signIn act as the signed-in member, and ApiClient.login switches to another one. The helpers
 * wait for text before acting and scroll where they can. Some tests set system properties the
 * backend reads, and these are cleared after each test.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.lifecycle.ViewModelProvider
import com.example.asnapp.BackendRule
import com.example.asnapp.WAIT_MILLIS
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.AccountVisibility
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.Post
import com.example.asnapp.mainActivityRule
import com.example.asnapp.signIn
import com.example.asnapp.ui.theme.DisplayTextSize
import com.example.asnapp.ui.theme.DisplayTheme
import com.example.asnapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val backend = BackendRule()
    private val compose = mainActivityRule()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * The properties are process-wide, so clearing them keeps an admin list or update link from
     * reaching later tests.
     */
    @After fun clearSettings() {
        System.clearProperty("asn.stub.admins")
        System.clearProperty("asn.stub.appVersionLink")
    }

    /**
     * A getter looks up the activity's AuthViewModel on every use, the same instance the screens
     * read.
     */
    private val auth get() = ViewModelProvider(compose.activity)[AuthViewModel::class.java]

    /**
     * performScrollTo throws for nodes outside a scrollable container; runCatching ignores that,
     * so one helper serves every node.
     */
    private fun SemanticsNodeInteraction.shown() = apply { runCatching { performScrollTo() } }
    private fun tap(text: String, last: Boolean = false) {
        compose.waitForText(text)
        // Several nodes can share a label, such as one Edit per row, so tap takes the first match,
        // or the final one when last is set.
        compose.onAllNodesWithText(text).run { if (last) onLast() else onFirst() }.shown().performClick()
    }
    private fun type(label: String, text: String) = compose.onNodeWithText(label).shown().performTextInput(text)
    private fun replace(label: String, text: String) = compose.onNodeWithText(label).shown().performTextReplacement(text)
    private fun gone(text: String) = compose.waitUntil(WAIT_MILLIS) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /**
     * A check that throws counts as false, so polling carries on; changedPasswordSignsIn relies on
     * this while a login is still refused.
     */
    private fun until(check: () -> Boolean) = compose.waitUntil(WAIT_MILLIS) { runCatching(check).getOrDefault(false) }

    /** Signs in as alice and opens an account section. */
    private fun open(section: String, user: String = "alice") {
        // Passwords are the username plus "123", as seeded for alice and bob.
        compose.signIn(user, "${user}123")
        tap("Account")
        tap(section)
    }

    // --- part 1 ---

    @Test fun profileEditsWithTagsAndAiSuggestionsAndSaves() {
        open("Profile")
        compose.waitForText("Alice Kahale")
        replace("Name", "Alice K")
        tap("Edit Skills")
        type("Add custom", "Welding")
        // The add button has no text, only the Add content description.
        compose.onNodeWithContentDescription("Add").performClick()
        tap("Done")
        tap("AI suggestions")
        type("Skills context (optional)", "I know bike repair and cooking")
        tap("Generate")
        tap("Cooking")
        tap("Apply")
        tap("Save profile")
        // Saving asks for the current password before the change is sent.
        type("Current password", "alice123")
        tap("Confirm")
        compose.waitForText("Saved.")
        val profile = runBlocking { ApiClient.fetchProfile() }
        assertEquals("Alice K", profile.name)
        // containsAll leaves order and other saved skills unchecked; Carpentry is not added here,
        // so it comes from the seeded profile.
        assertTrue(profile.skills.containsAll(listOf("Carpentry", "Welding", "Cooking")))
    }

    @Test fun saveWithWrongCurrentPasswordIsRefused() {
        open("Profile")
        compose.waitForText("Alice Kahale")
        replace("Name", "Mallory")
        tap("Save profile")
        type("Current password", "guess")
        tap("Confirm")
        // The shown error joins the HTTP status with the server's text.
        compose.waitForText("Server error (403). Current password is incorrect.")
        assertEquals("Alice Kahale", runBlocking { ApiClient.fetchProfile() }.name)
    }

    @Test fun changedPasswordSignsIn() {
        open("Change Password")
        type("Current password", "guess")
        type("New password", "sunrise9")
        tap("Update password")
        compose.waitForText("The password was not changed. Check the current password.")
        type("Current password", "alice123")
        type("New password", "sunrise9")
        tap("Update password")
        // Member logs in while it is constructed and throws when refused, so until retries until
        // the new password is accepted.
        until { backend.member("alice", "sunrise9"); true }
    }

    @Test fun privateMemberIsLeftOutOfSearches() {
        open("Privacy")
        tap("Private")
        // After the tap, the test polls the server until it reports the private setting.
        until { runBlocking { ApiClient.fetchUserPrivacy() } == AccountVisibility.PRIVATE }
        // Switches ApiClient to bob's session, so the search runs as another member.
        runBlocking { ApiClient.login("bob", "bob123") }
        assertTrue(runBlocking { ApiClient.searchUsers("alice") }.isEmpty())
    }

    @Test fun blocksAFoundMemberAndUnblocks() {
        open("Blocked Members")
        type("Find a member to block", "bob")
        tap("Search members")
        tap("Block")
        tap("Unblock")
        compose.waitForText("You have not blocked anyone.")
        assertTrue(runBlocking { ApiClient.fetchBlockedUsers() }.isEmpty())
    }

    @Test fun displayChoiceRestylesAndIsKeptPerMember() {
        open("Display")
        tap("Mint")
        tap("Large")
        // The choice reaches the view model at once, with no save step.
        assertEquals(DisplayTheme.MINT to DisplayTextSize.LARGE, auth.theme.value to auth.textSize.value)
        tap("Sign Out")
        compose.signIn("bob", "bob123")
        // bob gets OCEAN_BLUE, not alice's MINT, so the choice is not shared between members.
        assertEquals(DisplayTheme.OCEAN_BLUE, auth.theme.value)
        tap("Account")
        tap("Sign Out")
        compose.signIn("alice", "alice123")
        // This uses until, since alice's stored choices are applied only after sign-in completes.
        until { auth.theme.value == DisplayTheme.MINT && auth.textSize.value == DisplayTextSize.LARGE }
    }

    @Test fun deleteAccountNeedsItsPassword() {
        open("Delete Account")
        type("Password", "wrong")
        tap("Delete my account")
        compose.waitForText("The account was not deleted. Check the password.")
        // A refused deletion keeps the member signed in.
        assertTrue(auth.isLoggedIn.value)
        replace("Password", "alice123")
        tap("Delete my account")
        compose.waitForText("Sign In")
        // Member's constructor throws when the login is refused, so a failure shows the account is
        // gone.
        assertTrue(runCatching { backend.member("alice", "alice123") }.isFailure)
    }

    @Test fun signOutReturnsToSignInCleared() {
        open("Sign Out")
        compose.waitForText("Sign In")
        assertNull(auth.currentUser.value)
        assertEquals("", auth.selectedGroup.value)
    }

    // --- part 2 ---

    @Test fun myPostsEditAndDelete() {
        open("My Posts")
        compose.waitForText("Next workshop topic")
        tap("Edit")
        replace("Title", "Workshop vote")
        tap("Save")
        compose.waitForText("Workshop vote")
        tap("Delete")
        tap("Delete post")
        gone("Workshop vote")
        // Checked on the server among the member's posts in Hilo Makers.
        assertTrue(runBlocking { ApiClient.fetchUserPosts("Hilo Makers") }.none { it.title == "Workshop vote" })
    }

    @Test fun editingAnotherMembersPostIsRefused() {
        compose.signIn("alice", "alice123")
        val bobs = runBlocking { ApiClient.fetchAllPosts("Hilo Makers") }.first { it.title == "Spare lumber" }
        val editing = mutableStateOf<Post?>(bobs)
        // updatePostAndReload is called directly as alice on a post by bob. The refused update
        // must leave editing holding the very same post object, and no post may take the new
        // title.
        runBlocking { updatePostAndReload(bobs, "Mine now", "", editing, "Hilo Makers", mutableStateOf(false), mutableStateOf(emptyList())) }
        assertSame(bobs, editing.value)
        assertTrue(runBlocking { ApiClient.fetchAllPosts("Hilo Makers") }.none { it.title == "Mine now" })
    }

    @Test fun myCommentsShowKindAndContextAndEdit() {
        open("My Comments")
        // Each row shows the kind, then the post's type and title.
        compose.waitForText("Reply · Request: Help fixing a bike for my nephew")
        compose.waitForText("Comment · Collaboration: Community tool library")
        tap("Edit", last = true)
        replace("Comment", "Count me in for shelves and paint.")
        tap("Save")
        compose.waitForText("Count me in for shelves and paint.")
    }

    // Real text widths, so the member actions need their room as on a phone.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun myGroupsEditManageMembersAndDelete() {
        // bob joins Ohana Circle with its password through his own session, so alice's member list
        // includes him.
        backend.member("bob", "bob123").post("/groupsignin", mapOf("groupName" to "Ohana Circle", "password" to "ohana2024"))
        open("My Groups")
        tap("Members")
        compose.waitForText("bob")
        tap("Make manager", last = true)
        // The role line changes once the promotion is saved.
        compose.waitForText("manager · active")
        // The actions wrap, so the last one keeps its size: bob leaves, kai stays.
        compose.onAllNodesWithText("Remove from group").onLast().shown().assertIsDisplayed().performClick()
        gone("bob")
        val members = runBlocking { ApiClient.fetchManagedGroup("Ohana Circle", "private") }.members
        // The list order is part of the check: the remaining members are alice, then kai.
        assertEquals(listOf("alice", "kai"), members.map { it.username })
        tap("Edit")
        replace("Name", "Hilo Builders")
        tap("Save")
        compose.waitForText("Hilo Builders")
        tap("Delete", last = true)
        tap("Delete group")
        gone("Ohana Circle")
    }

    @Test fun contactMessageIsSent() {
        // Listing alice as an admin lets her read admin notifications, which is where the contact
        // message is looked for.
        System.setProperty("asn.stub.admins", "alice")
        open("Contact Us")
        type("Your name", "Alice")
        type("Your email", "alice@example.com")
        type("Message", "The map is slow.")
        tap("Send message")
        until { runBlocking { ApiClient.fetchAdminNotifications() }.any { "The map is slow." in it.body } }
    }

    @Test fun newSuggestionShowsInTheList() {
        open("Suggestions")
        type("Title", "Dark map")
        type("Your suggestion", "A darker map at night.")
        type("Category", "Feature")
        tap("Send suggestion")
        // The row lists category, status and text; a new suggestion is open.
        compose.waitForText("Feature · open · A darker map at night.")
    }

    @Test fun termsShownAndNoUpdateOfferedWithoutLink() {
        open("Terms of Service")
        compose.waitUntil(WAIT_MILLIS) {
            compose.onAllNodes(hasText("1. Be kind.", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        // Without the update link property, the App Update section is not offered.
        assertTrue(compose.onAllNodesWithText("App Update").fetchSemanticsNodes().isEmpty())
    }

    @Test fun updateLinkOpensOutsideTheApp() {
        System.setProperty("asn.stub.appVersionLink", "https://example.org/asn.apk")
        open("App Update")
        tap("Open update link")
        // Robolectric records the started activity's intent instead of leaving the app, and the
        // intent's data is the link.
        assertEquals("https://example.org/asn.apk", shadowOf(compose.activity).nextStartedActivity.dataString)
    }

    @Test fun updateLinkMustBeHttpOrHttps() {
        // The property is set before each call, so each fetch sees its own link; ftp and a link
        // with no scheme both come back null.
        fun link(url: String) = runBlocking {
            System.setProperty("asn.stub.appVersionLink", url)
            ApiClient.fetchAppVersionLink()
        }
        assertNull(link("ftp://example.org/asn.apk"))
        assertNull(link("example.org/asn.apk"))
        assertEquals("http://example.org/asn.apk", link("http://example.org/asn.apk"))
    }
}
