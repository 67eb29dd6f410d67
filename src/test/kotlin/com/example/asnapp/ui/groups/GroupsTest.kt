/*
 * Drives the Groups tab through the running app against a backend set up for each test, covering
 * browsing, joining and leaving, opening a group in Home, creating public and private groups,
 * private-group sign-in and the server's refusals. Each test first reaches the tab by signing in
 * as one of the seeded members, then acts only through small click, fill and wait helpers, so
 * every check reads what is on screen.
 */
package com.example.asnapp.ui.groups

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.asnapp.BackendRule
import com.example.asnapp.WAIT_MILLIS
import com.example.asnapp.mainActivityRule
import com.example.asnapp.signIn
import com.example.asnapp.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Seed: alice is in "Hilo Makers" (selected first) and the private "Ohana Circle"; bob in "Hilo
// Makers" and "Kona Gardeners" (West Hawaii).
@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    private val backend = BackendRule()
    private val compose = mainActivityRule()
    /**
     * The backend rule wraps the activity rule, so the server is up before the activity starts and
     * is torn down only after the activity closes.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private fun openGroups(username: String = "alice", password: String = "alice123") {
        compose.signIn(username, password)
        compose.onNodeWithText("Groups").performClick()
        // Waiting for a group from the seed's full list makes each caller start after the group
        // lists have loaded.
        compose.waitForText("Kona Gardeners")
    }

    /**
     * A group name can show in both My Groups and All Groups, so the first match is taken and
     * scrolled into view before the click.
     */
    private fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()

    private fun press(button: String) = compose.onNodeWithText(button).performClick()

    /**
     * Matches any text that contains the given part, for messages shown inside a longer line.
     */
    private fun waitForPart(text: String) =
        compose.waitUntil(WAIT_MILLIS) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Gives zero rather than failing when the text is absent, so it can be polled inside
     * waitUntil.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun fillForm(name: String, password: String?) {
        compose.onNodeWithText("Group name").performTextInput(name)
        if (password != null) {
            // Flips the form's only toggleable control before the password field is filled; a null
            // password skips both steps and leaves the group public.
            compose.onNode(isToggleable()).performClick()
            compose.onNodeWithText("Group password").performTextInput(password)
        }
        press("Create")
    }

    private fun signInToOhana(password: String) {
        // bob is not in the private group, so he has to sign in to it with its name and password.
        openGroups("bob", "bob123")
        tap("Private Group Sign In")
        compose.onNodeWithText("Group name").performTextInput("Ohana Circle")
        compose.onNodeWithText("Group password").performTextInput(password)
        press("Sign In")
    }

    @Test fun browsesMyGroupsAllGroupsByRegionAndDetails() {
        openGroups()
        compose.onNodeWithText("Private · East Hawaii").assertExists()
        compose.onNodeWithText("West Hawaii").assertExists()
        tap("Kona Gardeners")
        compose.waitForText("Backyard and community gardens around Kona.")
        compose.onNodeWithText("Created by Bob Nakamura").assertExists()
        compose.onNodeWithText("Posts: 1 · Members: 1").assertExists()
        compose.onNodeWithText("Bob Nakamura (@bob)").assertExists()
    }

    @Test fun joinsAGroupAndLeavingTheSelectedOneMovesTheSelection() {
        openGroups()
        tap("Kona Gardeners")
        press("Join")
        // Two matches mean Kona Gardeners is listed both among the member's groups and among all
        // groups, so the join went through.
        compose.waitUntil(WAIT_MILLIS) { count("Kona Gardeners") == 2 }
        tap("Hilo Makers")
        press("Leave")
        // Kona Gardeners, opened last, heads the remaining groups.
        compose.waitForText("West Hawaii · Selected")
    }

    @Test fun selectingAGroupOpensItsFeedInHome() {
        openGroups()
        tap("Kona Gardeners")
        press("Open in Home")
        compose.waitForText("Seedlings for a school garden")
    }

    @Test fun createsPublicAndPrivateGroupsAmongMyGroups() {
        openGroups()
        tap("Create Group")
        fillForm("Reef Friends", password = null)
        // Zero "Group name" fields means the form has closed, and two matches put the new group in
        // both lists.
        compose.waitUntil(WAIT_MILLIS) { count("Group name") == 0 && count("Reef Friends") == 2 }
        tap("Create Group")
        fillForm("Secret Circle", password = "reef")
        compose.waitForText("Private · East Hawaii · Selected")
    }

    @Test fun signsInToAPrivateGroup() {
        signInToOhana("ohana2024")
        compose.waitForText("Family potluck")
    }

    @Test fun aTakenGroupNameIsRefused() {
        openGroups()
        tap("Create Group")
        // The lower-case spelling of a seeded name is expected to be refused, so the test requires
        // a name check that ignores case.
        fillForm("hilo makers", password = null)
        waitForPart("A group with that name already exists.")
    }

    @Test fun aWrongPrivateGroupPasswordShowsTheServersMessage() {
        signInToOhana("wrong")
        waitForPart("Incorrect group password.")
    }
}
