/*
 * Builds the account tab as a column of collapsible cards, one per visible section, with at most
 * one open at a time. visibleAccountSections merges the server config's section list with the
 * built-in defaults; the result is then filtered for the update section. The config and the update
 * link are loaded once on entry, so the first frames use the defaults until the config arrives.
 * Each card's body is the matching section composable, which starts its own loads only when
 * opened.
 */
package com.example.asnapp.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppConfigStore
import com.example.asnapp.data.MobileAccountSection
import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.ui.theme.LocalAsnPalette

/** Every account section in screen order, with the label shown when the config gives none. */
private val accountSectionDefaults = listOf(
    "profile" to "Profile",
    "password" to "Change Password",
    "privacy" to "Privacy",
    "blocked" to "Blocked Members",
    "display" to "Display",
    "posts" to "My Posts",
    "comments" to "My Comments",
    "groups" to "My Groups",
    "contact" to "Contact Us",
    "suggestions" to "Suggestions",
    "terms" to "Terms of Service",
    "appUpdate" to "App Update",
    "delete" to "Delete Account",
    "signOut" to "Sign Out",
)

/**
 * The sections to show as (id, label): those the config lists, in its order, when enabled and
 * under its non-blank label; then those it doesn't list (all of them without a config).
 */
internal fun visibleAccountSections(configured: List<MobileAccountSection>?): List<Pair<String, String>> {
    // A map for lookup of default labels by id.
    val defaults = accountSectionDefaults.toMap()
    // Drops unknown ids and keeps only the first entry of a repeated id. Disabled entries stay in
    // listed so they are excluded from the trailing defaults too, which hides them. Example:
    // [posts enabled with blank label, delete disabled] gives ("posts", "My Posts") followed by
    // every other default except posts and delete, in default order.
    val listed = configured.orEmpty().filter { it.id in defaults }.distinctBy { it.id }
    return listed.filter { it.enabled }.map { it.id to it.label.ifBlank { defaults.getValue(it.id) } } +
        accountSectionDefaults.filter { (id, _) -> listed.none { it.id == id } }
}

/**
 * The account tab; signing out runs directly from its card, every other card toggles open.
 */
@Composable
fun AccountScreen(auth: AuthViewModel, modifier: Modifier = Modifier) {
    val palette = LocalAsnPalette.current
    var config by remember { mutableStateOf<MobileAppConfig?>(null) }
    var appLink by remember { mutableStateOf<String?>(null) }
    // One section is open at a time.
    var open by rememberSaveable { mutableStateOf<String?>(null) }

    // Runs once per entry into composition; a failed link fetch leaves appLink null, which hides
    // the update section.
    LaunchedEffect(Unit) {
        config = AppConfigStore.get()
        appLink = runCatching { ApiClient.fetchAppVersionLink() }.getOrNull()
    }

    // The update section is only offered when the server gives a link.
    val sections = visibleAccountSections(config?.accountSections)
        .filter { it.first != "appUpdate" || appLink != null }

    Column(
        modifier = modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Account", color = palette.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        sections.forEach { (id, label) ->
            // Sign out acts at once rather than opening.
            val signOut = id == "signOut"
            // Sign out uses auth::logout as the tap handler; other sections toggle, and tapping
            // the open one closes it.
            val onToggle = if (signOut) auth::logout else ({ open = if (open == id) null else id })
            // Sign out is never expanded, so its body is never composed.
            SectionCard(label, expanded = open == id && !signOut, onToggle = onToggle, action = signOut) {
                // No branch for signOut; only ids from accountSectionDefaults can reach this
                // point.
                when (id) {
                    "profile" -> ProfileSection(auth, config)
                    "password" -> PasswordSection()
                    "privacy" -> PrivacySection()
                    "blocked" -> BlockedUsersSection()
                    "display" -> DisplaySection(auth)
                    "posts" -> MyPostsSection(auth)
                    "comments" -> MyCommentsSection()
                    "groups" -> MyGroupsSection(config?.groupActions.orEmpty())
                    "contact" -> ContactSection()
                    "suggestions" -> SuggestionsSection()
                    "terms" -> TermsSection()
                    "appUpdate" -> AppUpdateSection(appLink.orEmpty())
                    "delete" -> DeleteAccountSection(auth)
                }
            }
        }
    }
}
