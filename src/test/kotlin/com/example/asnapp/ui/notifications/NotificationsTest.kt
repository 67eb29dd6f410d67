/*
 * Tests the Notifications tab as alice uses it: the list with its summary and filters, read and
 * delete actions, opening items, member and admin settings, and notifications posted on the phone.
 * Before each test, the stored preferences of both notification stores are wiped. After each test,
 * the system property that admin runs set is cleared. Opening the tab means signing in and waiting
 * for AuthViewModel to finish checking. Any join prompt is then dismissed before the tab is
 * selected. Tests then act through scrolled clicks, the segment switch and the settings switches.
 */
package com.example.asnapp.ui.notifications

import android.Manifest
import android.app.NotificationManager
import android.content.SharedPreferences
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.example.asnapp.BackendRule
import com.example.asnapp.MainActivity
import com.example.asnapp.WAIT_MILLIS
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.mainActivityRule
import com.example.asnapp.signIn
import com.example.asnapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Notifications tab's jobs, as alice uses them; the seed's "Community tool library" by bob matches her skills. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val backend = BackendRule()
    private val compose = mainActivityRule()

    @get:Rule val chain: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val match = "Matching Post - Hilo Makers"

    /** The stores keep the first test's preferences for the whole JVM, so each test empties them. */
    @Before fun freshStores() {
        for (store in listOf(NotificationStore, NotificationSettings)) {
            // Reads each store's private static prefs field by reflection; a null field means
            // nothing was stored yet, and the clear is skipped.
            val prefs = store.javaClass.getDeclaredField("prefs").apply { isAccessible = true }.get(null)
            (prefs as SharedPreferences?)?.edit()?.clear()?.commit()
        }
    }

    @After fun noAdmins() { System.clearProperty("asn.stub.admins") }

    private fun openTab(admin: Boolean = false) {
        if (admin) System.setProperty("asn.stub.admins", "alice")
        compose.signIn("alice", "alice123")
        // MainScaffold may ask to join a group while alice's groups still load: wait for them, then answer it.
        val auth = ViewModelProvider(compose.activity)[AuthViewModel::class.java]
        // isChecking is read on the UI thread through runOnIdle, and waitUntil loops until it
        // turns false.
        compose.waitUntil(WAIT_MILLIS) { !compose.runOnIdle { auth.isChecking.value } }
        if (compose.onAllNodes(hasText("Join a group")).fetchSemanticsNodes().isNotEmpty()) click("OK")
        // isSelectable picks the navigation tab rather than any other Notifications text.
        compose.onNode(hasText("Notifications") and isSelectable()).performClick()
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Clicks a text in a list or menu, scrolled into view first. */
    private fun tap(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).performScrollTo().performClick()

    /**
     * Segments are clickable but not selectable, which keeps the Notifications segment apart from
     * the navigation tab of the same name.
     */
    private fun segment(label: String) = compose.onNode(hasText(label) and hasClickAction() and !isSelectable()).performClick()

    /** Flips the switch drawn right after its label in the settings list. */
    private fun toggle(label: String) {
        val rows = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(label)).onChildren()
        // Finds the index of the label's row among the list's children; the switch is expected as
        // the very next child.
        val at = rows.fetchSemanticsNodes().indexOfFirst { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }
        // assert fails the test if the next child is not a toggle.
        rows[at + 1].assert(isToggleable()).performClick()
    }

    @Test
    fun feedShowsMatchesWithSummaryAndFilters() {
        openTab()
        compose.waitForText(match)
        // One seeded match gives one unread item out of one in total.
        compose.onNodeWithText("1 unread • 1 total").assertExists()
        // The leading space is part of the label text, which is matched exactly.
        click(" Unread")
        tap("Event")
        compose.waitForText("No event notifications.")
    }

    @Test
    fun readUnreadMarkAllAndDeleteFollowInTheBadge() {
        openTab()
        compose.waitForText(match)
        // The tab's badge counts the unread items of this flow.
        assertEquals(1, NotificationStore.itemsFlow.value.count { !it.isRead })
        tap("Mark as Read")
        compose.waitForText("All caught up. No unread notifications.")
        assertEquals(0, NotificationStore.itemsFlow.value.count { !it.isRead })
        click(" Unread")
        tap("All")
        tap("Mark as Unread")
        compose.waitForText("1 unread • 1 total")
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Mark All as Read"))
        click("Mark All as Read")
        // With nothing unread, the summary drops its unread part and shows only the total.
        compose.waitForText("1 total")
        tap("Delete")
        compose.waitForText("No notifications yet.")
    }

    @Test
    fun openingAPostNotificationShowsThePostWhoseActionDeletesIt() {
        openTab()
        compose.waitForText(match)
        tap(match)
        compose.waitForText("Delete notification")
        click("Delete notification")
        // Deleting from the post view leaves zero items.
        compose.waitForText("0 total")
    }

    @Test
    fun anAdminNotificationOpensItsLink() {
        // A contact form sent by bob gives alice, run as admin, an admin notification.
        backend.member("bob", "bob123").post("/contactsubmission", mapOf("name" to "Bob", "email" to "b@x.org", "message" to "Hi"))
        openTab(admin = true)
        compose.waitForText("Contact message")
        tap("Contact message")
        // Opening the item starts an activity whose data is the admin link.
        assertEquals("https://portal.example/admin.html", shadowOf(compose.activity).nextStartedActivity.dataString)
    }

    @Test
    fun memberTogglesChangeWhatIsIngestedNext() {
        openTab()
        compose.waitForText(match)
        segment("Settings")
        // Switches skill matches off before bob posts.
        toggle("Skill matches")
        val bob = backend.member("bob", "bob123")
        // The shelf lists a helpful skill and the hedge lists helpful knowledge, so only the skill
        // setting tells them apart.
        bob.post("/newrequest", mapOf("requestTitle" to "Build a shelf", "helpfulSkills" to listOf("Carpentry")), "Hilo Makers")
        bob.post("/newrequest", mapOf("requestTitle" to "Plant a hedge", "helpfulKnowledge" to listOf("Native plants")), "Hilo Makers")
        segment("Notifications")
        // Only the hedge joins: the shelf matches skills alone, now switched off.
        compose.waitForText("2 unread • 2 total")
    }

    @Test
    fun adminTogglesAreSavedOnTheServerAndAFailedSaveShowsItsMessage() {
        openTab(admin = true)
        segment("Settings")
        toggle("Spam posting")
        // waitForIdle lets the save started by the toggle run before the server's spam flag is
        // read.
        compose.waitUntil(WAIT_MILLIS) { compose.waitForIdle(); runBlocking { !ApiClient.fetchAdminNotificationSettings().settings.spam } }
        // With the property emptied, the next toggle's save is expected to come back with the
        // admins-only message.
        System.setProperty("asn.stub.admins", "")
        toggle("Content reports")
        compose.waitUntil(WAIT_MILLIS) {
            compose.onAllNodes(hasText("Only admins can change these settings.", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun newItemsArePostedOnThePhone() {
        // The notification permission is granted first, so that posting can be checked.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openTab()
        compose.waitForText(match)
        // single fails unless exactly one notification was posted.
        val posted = shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("asn_activity", posted.channelId)
        assertEquals(match, shadowOf(posted).contentTitle)
        // Tapping the notification is set to open MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
    }
}
