package com.example.asnapp.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.AppConfigStore
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.data.NotificationStore
import com.example.asnapp.ui.account.AccountScreen
import com.example.asnapp.ui.groups.GroupsScreen
import com.example.asnapp.ui.home.HomeScreen
import com.example.asnapp.ui.messages.MessagesScreen
import com.example.asnapp.ui.notifications.NotificationsScreen
import com.example.asnapp.ui.theme.LocalAsnPalette

@Composable
fun MainScaffold(auth: AuthViewModel) {
    val palette = LocalAsnPalette.current
    // Survives configuration changes such as rotation, unlike the prompt state below, which uses
    // plain remember.
    var selectedTab by rememberSaveable { mutableStateOf("home") }
    var mobileConfig by remember { mutableStateOf<MobileAppConfig?>(null) }
    var showFirstGroupPrompt by remember { mutableStateOf(false) }
    var firstGroupPromptUserKey by remember { mutableStateOf<String?>(null) }
    val currentUser by auth.currentUser.collectAsState()
    val myGroups by auth.myGroups.collectAsState()
    val selectedGroup by auth.selectedGroup.collectAsState()
    val notifications by NotificationStore.itemsFlow.collectAsState()
    val unreadNotificationCount = notifications.count { !it.isRead }

    // Runs once per composition entry; until get() returns, mobileConfig is null and all tabs are
    // shown.
    LaunchedEffect(Unit) {
        mobileConfig = AppConfigStore.get()
    }

    val allTabs = listOf(
        TabItem("home", "Home", Icons.Filled.Home),
        TabItem("groups", "Groups", Icons.Filled.Groups),
        TabItem("messages", "Messages", Icons.AutoMirrored.Filled.Chat),
        TabItem("notifications", "Notifications", Icons.Filled.Notifications),
        TabItem("account", "Account", Icons.Filled.Person)
    )

    // Recomputed only when mobileConfig changes, so the tab list stays stable across
    // recompositions until the config has loaded.
    val visibleTabs = remember(mobileConfig) {
        // No config, or a config without tabs, shows every tab.
        val configured = mobileConfig?.tabs ?: return@remember allTabs
        // Configured tabs keep the config's order and label but take the icon from allTabs;
        // unknown ids are dropped, a blank label falls back to the id, and an all-filtered result
        // falls back to every tab.
        configured
            .filter { it.enabled }
            .mapNotNull { tabConfig ->
                allTabs.firstOrNull { it.id == tabConfig.id }?.copy(
                    label = tabConfig.label.takeIf { it.isNotBlank() } ?: tabConfig.id
                )
            }
            .ifEmpty { allTabs }
    }

    // When a config change hides the current tab, this falls back to the first visible tab; "home"
    // only applies if the list were empty, which the ifEmpty fallback prevents.
    LaunchedEffect(visibleTabs) {
        if (visibleTabs.none { it.id == selectedTab }) {
            selectedTab = visibleTabs.firstOrNull()?.id ?: "home"
        }
    }

    // Ask a signed-in user without any group to join one, once per user.
    LaunchedEffect(currentUser?.id, currentUser?.username, myGroups.size, selectedGroup) {
        // The key is the first non-blank of id, username, email and name, trimmed, so a user with
        // only an email still gets a per-user key; all blank gives null and no prompt.
        val userKey = listOf(
            currentUser?.id,
            currentUser?.username,
            currentUser?.email,
            currentUser?.name
        )
            .firstOrNull { !it.isNullOrBlank() }
            ?.trim()
        // The prompt needs a usable user key, no groups, no selected group and no earlier prompt
        // for this key.
        val shouldShowPrompt = userKey != null &&
            myGroups.isEmpty() &&
            selectedGroup.isEmpty() &&
            !AppPrefs.hasShownFirstGroupPrompt(userKey)
        // The flag is only ever raised here; only the dialog's dismiss and confirm handlers clear
        // it.
        if (shouldShowPrompt) {
            firstGroupPromptUserKey = userKey
            showFirstGroupPrompt = true
        }
    }

    Scaffold(
        bottomBar = {
            NavigationBar(containerColor = palette.surface) {
                visibleTabs.forEach { item ->
                    NavigationBarItem(
                        selected = selectedTab == item.id,
                        onClick = { selectedTab = item.id },
                        icon = {
                            if (item.id == "notifications" && unreadNotificationCount > 0) {
                                BadgedBox(
                                    badge = {
                                        Badge {
                                            // Capped at "99+" so a large count keeps the badge
                                            // narrow, e.g. 150 unread shows "99+".
                                            Text(
                                                if (unreadNotificationCount > 99) "99+" else unreadNotificationCount.toString()
                                            )
                                        }
                                    }
                                ) {
                                    Icon(imageVector = item.icon, contentDescription = item.label)
                                }
                            } else {
                                Icon(imageVector = item.icon, contentDescription = item.label)
                            }
                        },
                        label = { Text(item.label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = palette.accent,
                            selectedTextColor = palette.accent,
                            indicatorColor = palette.soft,
                            unselectedIconColor = palette.mutedText,
                            unselectedTextColor = palette.mutedText
                        )
                    )
                }
            }
        },
        containerColor = palette.soft
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // Ids must match the TabItem ids above; any other value renders Home.
        when (selectedTab) {
            "home" -> HomeScreen(auth, modifier)
            "groups" -> GroupsScreen(auth, modifier, { selectedTab = "home" })
            "messages" -> MessagesScreen(auth, modifier)
            "notifications" -> NotificationsScreen(auth, modifier, { })
            "account" -> AccountScreen(auth, modifier)
            else -> HomeScreen(auth, modifier)
        }
    }

    // Both dismiss and confirm record the prompt as shown for the stored key, so it is not asked
    // again for that user.
    if (showFirstGroupPrompt) {
        AlertDialog(
            onDismissRequest = {
                firstGroupPromptUserKey?.let { AppPrefs.markFirstGroupPromptShown(it) }
                showFirstGroupPrompt = false
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        firstGroupPromptUserKey?.let { AppPrefs.markFirstGroupPromptShown(it) }
                        showFirstGroupPrompt = false
                        selectedTab = "groups"
                    }
                ) {
                    Text("OK", color = palette.accent)
                }
            },
            title = { Text("Join a group") },
            text = { Text("You are not a member of any group yet. Open the Groups tab to join or create one.") }
        )
    }
}
