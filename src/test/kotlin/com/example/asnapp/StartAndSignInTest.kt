/*
 * Covers the launch screen and sign-in against the seeded StubBackend data. The tests check the
 * button's enabled state, a successful sign-in reaching the default tabs, and a refused password.
 * Each test launches a fresh MainActivity after BackendRule has cleared the shared cookies and
 * cached config.
 */
package com.example.asnapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    private val backend = BackendRule()
    private val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun launchShowsSignInWithButtonDisabledUntilBothFieldsAreFilled() {
        compose.waitForText("Sign In")
        compose.onNodeWithText("Aloha Service Network").assertExists()
        // The button is enabled only once both fields hold text; a username alone keeps it
        // disabled.
        compose.onNodeWithText("Sign In").assertIsNotEnabled()
        compose.onNodeWithText("Username").performTextInput("alice")
        compose.onNodeWithText("Sign In").assertIsNotEnabled()
        compose.onNodeWithText("Password").performTextInput("alice123")
        compose.onNodeWithText("Sign In").assertIsEnabled()
    }

    @Test
    fun signInWithASeededMemberReachesTheTabs() {
        compose.signIn("alice", "alice123")
        // With the seeded config all five tabs are shown, unlike the edited config in
        // MainTabsTest.
        listOf("Home", "Groups", "Messages", "Notifications", "Account").forEach {
            compose.onNode(hasText(it)).assertExists()
        }
    }

    @Test
    fun aWrongPasswordShowsTheServerMessageAndStays() {
        compose.waitForText("Sign In")
        compose.onNodeWithText("Username").performTextInput("alice")
        compose.onNodeWithText("Password").performTextInput("wrong")
        // performScrollTo brings the button into view before the click.
        compose.onNodeWithText("Sign In").performScrollTo().performClick()
        // This is a substring match, as the server's message can be shown within longer text.
        compose.waitUntil(WAIT_MILLIS) {
            compose.onAllNodes(hasText("Invalid username or password.", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Sign In").assertExists()
        // Account only appears on the main tabs, which signIn waits for, so its absence shows the
        // app stayed on sign-in.
        compose.onNode(hasText("Account")).assertDoesNotExist()
    }
}
