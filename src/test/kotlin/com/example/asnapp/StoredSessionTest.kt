/*
 * Prepares ApiClient's shared cookie jar and the member prefs before MainActivity launches, then
 * checks whether launch restores the session or falls back to sign-in. A TestWatcher sits between
 * BackendRule and the compose rule. It therefore runs after cookies and config are cleared and
 * before the activity starts, and it chooses its setup from the running test's method name.
 */
package com.example.asnapp

import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.PersistentCookieJar
import com.example.asnapp.ui.theme.DisplayTextSize
import com.example.asnapp.ui.theme.DisplayTheme
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts with a session stored before launch: a valid one for the first test, a stale or expired one for the others. */
@RunWith(RobolectricTestRunner::class)
class StoredSessionTest {
    private val backend = BackendRule()
    private val storedSession = object : TestWatcher() {
        override fun starting(description: Description) {
            // The setup depends on substrings of the method name, so renaming a test changes what
            // it starts with; a name with neither marker gets the valid session.
            if (description.methodName.contains("NoLongerKnows")) {
                // A session id the server never issued.
                ApiClient.cookieJar.setCookie("sessionId", "forgotten")
            } else if (description.methodName.contains("PastItsExpiry")) {
                // A session the server still knows, stored with a lifetime that runs out before launch.
                runBlocking { ApiClient.login("alice", "alice123") }
                val url = PersistentCookieJar.BASE.toHttpUrl()
                // Uses the value login just stored, set for BASE's host and path "/", but expiring
                // one second from now.
                val session = Cookie.Builder().domain(url.host).path("/").name("sessionId")
                    .value(ApiClient.cookieJar.value("sessionId")!!).expiresAt(System.currentTimeMillis() + 1_000).build()
                ApiClient.cookieJar.saveFromResponse(url, listOf(session))
                // Sleeping 1.5 s outlasts that 1 s lifetime, so the cookie has expired by launch.
                Thread.sleep(1_500)
            } else {
                runBlocking { ApiClient.login("alice", "alice123") }
                // Prefs are configured for alice before writing, so the display choices are stored
                // as hers; the last entries give known values to compare after launch.
                AppPrefs.configure("alice")
                AppPrefs.displayTheme = DisplayTheme.entries.last()
                AppPrefs.textSize = DisplayTextSize.entries.last()
            }
        }
    }
    private val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(storedSession).around(compose)

    @Test
    fun aValidStoredSessionOpensTheTabsWithTheMembersGroupAndDisplay() {
        compose.waitForText("Account")
        // ViewModelProvider on the activity returns the same AuthViewModel instance the app's
        // screens use.
        val auth = ViewModelProvider(compose.activity)[AuthViewModel::class.java]
        // The group is chosen after the tabs appear, so the test waits until it is set before
        // comparing.
        compose.waitUntil(WAIT_MILLIS) { auth.selectedGroup.value.isNotEmpty() }
        assertEquals("alice", auth.currentUser.value?.username)
        assertEquals(auth.myGroups.value.first().groupName, auth.selectedGroup.value)
        assertEquals(DisplayTheme.entries.last(), auth.theme.value)
        assertEquals(DisplayTextSize.entries.last(), auth.textSize.value)
    }

    @Test
    fun aSessionTheServerNoLongerKnowsShowsSignIn() {
        compose.waitForText("Sign In")
        compose.onNodeWithText("Username").assertExists()
    }

    @Test
    fun aSessionPastItsExpiryShowsSignIn() {
        compose.waitForText("Sign In")
        compose.onNodeWithText("Username").assertExists()
    }
}
