/*
 * Drives the create-account form against a StubBackend started fresh for each test. The outcome is
 * checked one of two ways: by signing in and reading the profile through ApiClient, or by seeing
 * the form stay with the server's message. Both tests start with fillForm, which opens the form
 * from the launch screen and fills its four text fields.
 */
package com.example.asnapp

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.asnapp.data.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateAccountTest {
    private val backend = BackendRule()
    private val compose = mainActivityRule()

    /**
     * The backend rule wraps the compose rule, so the server is running and the app is pointed at
     * it before MainActivity launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * The password typed here, secret1, is the one the first test later signs in with.
     */
    private fun fillForm(username: String) {
        compose.waitForText("Create Account")
        compose.onNodeWithText("Create Account").performScrollTo().performClick()
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput("secret1")
        compose.onNodeWithText("Name").performTextInput("Leilani Kea")
        compose.onNodeWithText("Email").performTextInput("leilani@example.com")
    }

    @Test
    fun anAccountCreatedWithPickedAndSuggestedTagsCanSignIn() {
        fillForm("leilani")
        compose.onNodeWithText("Choose Skills").performScrollTo().performClick()
        compose.waitForText("Carpentry")
        compose.onNodeWithText("Carpentry").performClick()
        compose.onNodeWithText("Done").performClick()
        // AI suggestions are offered before anyone has signed in.
        compose.onNodeWithText("AI Suggestions").performScrollTo().performClick()
        compose.onNodeWithText("Skills context (optional)").performTextInput("I know bike repair and cooking")
        compose.onNodeWithText("Generate").performClick()
        compose.waitForText("Cooking")
        compose.onNodeWithText("Cooking").performClick()
        compose.onNodeWithText("Apply").performClick()
        // onNode fails unless the form has exactly one toggleable node; the test switches it
        // before pressing Create.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Create").performScrollTo().performClick()

        compose.signIn("leilani", "secret1")
        // signIn leaves the new member's session in the shared ApiClient, so fetchProfile reads
        // leilani's profile. List equality also checks order: the chooser's pick comes first, then
        // the applied suggestion.
        assertEquals(listOf("Carpentry", "Cooking"), runBlocking { ApiClient.fetchProfile() }.skills)
    }

    @Test
    fun anAccountTheServerRefusesShowsItsMessageAndStaysOnTheForm() {
        // alice is a seeded member (the sign-in tests use her), so the server refuses this
        // username.
        fillForm("alice")
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Create").performScrollTo().performClick()
        // This is a substring match, since the message can sit inside longer text.
        compose.waitUntil(WAIT_MILLIS) {
            compose.onAllNodes(hasText("That username is taken.", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Create").assertExists()
    }
}
