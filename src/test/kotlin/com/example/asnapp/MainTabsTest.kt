/*
 * Runs the app against a StubBackend started from an edited copy of stubs/data, so the tab bar's
 * config comes from the server with Messages disabled and Groups relabelled Circles. One test
 * checks the shown labels. The other checks the prompt that asks a member with no groups to join
 * one, and that it does not return after the activity is recreated.
 */
package com.example.asnapp

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    /** The seeded data with a config that hides Messages and renames Groups. */
    private val dataDir = Files.createTempDirectory("stub-data").also { dir ->
        File("stubs/data").copyRecursively(dir.toFile())
        val config = dir.resolve("appconfig.json").toFile()
        val json = JsonParser.parseString(config.readText()).asJsonObject
        // Tabs are matched by id; any other tab keeps its seeded settings.
        json.getAsJsonArray("tabs").map { it.asJsonObject }.forEach { tab ->
            when (tab.get("id").asString) {
                "messages" -> tab.addProperty("enabled", false)
                "groups" -> tab.addProperty("label", "Circles")
            }
        }
        // The file is rewritten in place before BackendRule starts the server from this directory,
        // because field initializers run before any rule.
        config.writeText(json.toString())
    }
    private val backend = BackendRule(dataDir)
    private val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun theTabsFollowTheServerConfig() {
        compose.signIn("alice", "alice123")
        compose.waitForText("Circles")
        compose.onNode(hasText("Messages")).assertDoesNotExist()
        compose.onNode(hasText("Groups")).assertDoesNotExist()
    }

    @Test
    fun aMemberWithoutGroupsIsAskedOnceToJoinOne() {
        // Registered through a separate session, so the member exists but has joined no group
        // before signing in.
        backend.member("newbie", "newbie1", register = true)
        compose.signIn("newbie", "newbie1")
        compose.waitForText("Join a group")
        compose.onNodeWithText("OK").performClick()
        // Dismissing the prompt leaves the relabelled groups tab selected.
        compose.onNode(hasText("Circles") and isSelected()).assertExists()

        // A new composition of the tabs for the same member does not ask again.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Account")
        // waitForIdle lets the recreated screen's effects run, so a prompt that was going to
        // appear would already be there.
        compose.waitForIdle()
        compose.onNode(hasText("Join a group")).assertDoesNotExist()
    }
}
