/*
 * Keeps the signed-in user's in-app notification list and posts each new entry as an Android
 * system notification. Entries are built from skill-match groups, admin items, group feed posts
 * and post comments. init must run first to set the context, preferences and channel; configure
 * then sets the user and loads that user's saved state. Each ingest method builds AppNotification
 * values and passes them to mergeNewItems, which drops known ids and duplicate post keys, stores,
 * persists, publishes on itemsFlow and pushes. The first feed batch per group and the first
 * comment batch per post are only marked as seen, so content already present is never announced.
 */
package com.example.asnapp.data

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.asnapp.MainActivity
import com.example.asnapp.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

object NotificationStore {
    /**
     * These strings are stored in each item's type field and written to preferences, so renaming
     * one leaves saved items with a value that typeDisplayName and the dedup and read logic no
     * longer recognise.
     */
    const val TYPE_SKILL_MATCH = "skillMatch"
    const val TYPE_NEW_REQUEST = "newRequest"
    const val TYPE_NEW_COLLABORATION = "newCollaboration"
    const val TYPE_NEW_POST = "newPost"
    const val TYPE_NEW_EVENT = "newEvent"
    const val TYPE_NEW_GIVEAWAY = "newGiveaway"
    const val TYPE_NEW_VOTE = "newVote"
    const val TYPE_NEW_THREAD = "newThread"
    const val TYPE_COMMENT = "comment"
    const val TYPE_REPLY = "reply"
    const val TYPE_ADMIN_REPORT = "adminReport"
    const val TYPE_ADMIN_ALERT = "adminAlert"

    /**
     * Holds each of the twelve type constants above, in declaration order.
     */
    val allTypes = listOf(
        TYPE_SKILL_MATCH,
        TYPE_NEW_REQUEST,
        TYPE_NEW_COLLABORATION,
        TYPE_NEW_POST,
        TYPE_NEW_EVENT,
        TYPE_NEW_GIVEAWAY,
        TYPE_NEW_VOTE,
        TYPE_NEW_THREAD,
        TYPE_COMMENT,
        TYPE_REPLY,
        TYPE_ADMIN_REPORT,
        TYPE_ADMIN_ALERT
    )

    /**
     * The same id is used to create the channel and to build every notification; on Android O and
     * later a notification posted to a channel that was never created is not shown.
     */
    private const val CHANNEL_ID = "asn_activity"
    private const val CHANNEL_NAME = "ASN Activity"

    /**
     * Set by init; pushLocal checks isInitialized so ingesting before init stores items but posts
     * nothing.
     */
    private lateinit var appContext: Context
    private lateinit var prefs: SharedPreferences
    /**
     * An empty username means no user, and load and persist then skip preferences entirely.
     */
    private var username: String = ""
    /**
     * Trimmed, and null when blank, so a blank id never matches a blank creator id.
     */
    private var currentUserId: String? = null
    /**
     * Trimmed, lowercased and stripped of a leading '@', the same form normalizedUserName gives
     * creator names before comparison.
     */
    private var currentUserNames: Set<String> = emptySet()
    private var items: List<AppNotification> = emptyList()
    /**
     * Every id ever merged or primed; delete and clearAll do not remove ids from it, so a deleted
     * notification is not recreated by a later ingest.
     */
    private var seenIds: Set<String> = emptySet()
    /**
     * Normalised (trimmed, lowercased) group names whose first feed batch has already been
     * recorded as seen.
     */
    private var primedGroups: Set<String> = emptySet()
    /**
     * Keys of the form "type:postId" for posts whose first comment batch has been recorded as
     * seen.
     */
    private var primedCommentPosts: Set<String> = emptySet()

    /**
     * Updated only through publish; collectors receive the latest list.
     */
    private val _itemsFlow = MutableStateFlow<List<AppNotification>>(emptyList())
    val itemsFlow: StateFlow<List<AppNotification>> = _itemsFlow.asStateFlow()

    /**
     * prefs is created only on the first call, while appContext is replaced and the channel
     * registered again on every call.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        if (!::prefs.isInitialized) {
            prefs = context.applicationContext.getSharedPreferences("asn_notifications", Context.MODE_PRIVATE)
        }
        createNotificationChannel()
    }

    fun configure(
        username: String,
        currentUserId: String? = null,
        currentUserNames: List<String?> = emptyList()
    ) {
        this.username = username
        this.currentUserId = currentUserId?.trim()?.takeIf { it.isNotEmpty() }
        this.currentUserNames = currentUserNames.mapNotNull(::normalizedUserName).toSet()
        load()
    }

    /**
     * Clears memory and publishes an empty list but leaves preferences untouched, so configuring
     * the same username again reloads the saved items.
     */
    fun reset() {
        username = ""
        currentUserId = null
        currentUserNames = emptySet()
        items = emptyList()
        seenIds = emptySet()
        primedGroups = emptySet()
        primedCommentPosts = emptySet()
        publish()
    }

    fun items(): List<AppNotification> = items

    /**
     * Also used as the badge number in pushLocal, after the new items are merged.
     */
    fun unreadCount(): Int = items.count { !it.isRead }

    fun markRead(id: String) {
        updateRead(id, true)
    }

    fun markUnread(id: String) {
        updateRead(id, false)
    }

    /**
     * Defaults to every current item; ids not in the list are ignored, and persist runs even when
     * nothing changed.
     */
    fun markAllRead(ids: List<String> = items.map { it.id }) {
        val targetIds = ids.toSet()
        items = items.map { if (it.id in targetIds) it.copy(isRead = true) else it }
        persist()
    }

    /**
     * The id stays in seenIds, so the same notification cannot be ingested again.
     */
    fun delete(id: String) {
        items = items.filterNot { it.id == id }
        persist()
    }

    fun clearAll() {
        items = emptyList()
        persist()
    }

    /**
     * All items from one call share the same timestamp. An item is skipped when it has no id, its
     * id was already seen, its creator id is the current user's, or the settings reject every
     * matched category.
     */
    fun ingestSkillMatches(groups: List<NotificationGroup>) {
        val now = System.currentTimeMillis()
        val newItems = buildList {
            groups.forEach { group ->
                val groupName = group.groupName ?: "your group"
                group.serviceRequests.forEach { item ->
                    val itemId = item.requestId ?: return@forEach
                    val id = "sm_req_$itemId"
                    if (id in seenIds) return@forEach
                    // Only the creator id is compared here; with no name passed, a name match
                    // cannot exclude the item.
                    if (isCurrentUser(item.creatorId, null)) return@forEach
                    if (!NotificationSettings.allowsMatch(
                            item.matchedSkills,
                            item.matchedResources,
                            item.matchedKnowledge,
                            item.matchedInterests
                        )
                    ) return@forEach
                    // The filtered list is shown in the body through matchedSummary and stored in
                    // matched.
                    val actionableMatches = NotificationSettings.enabledMatches(
                        item.matchedSkills,
                        item.matchedResources,
                        item.matchedKnowledge,
                        item.matchedInterests
                    )
                    val title = item.requestTitle ?: "A request"
                    add(
                        AppNotification(
                            id = id,
                            type = TYPE_SKILL_MATCH,
                            title = "Matching Post - $groupName",
                            body = "\"$title\" matches your ${matchedSummary(actionableMatches)}",
                            timestamp = now,
                            postId = itemId,
                            postType = "request",
                            groupName = groupName,
                            creatorId = item.creatorId,
                            matched = actionableMatches
                        )
                    )
                }
                // postType "collaborations" is already the normalised form, so the dedup key
                // equals that of a feed-post notification for the same post; whichever is merged
                // first is kept.
                group.collaborations.forEach { item ->
                    val itemId = item.collabId ?: return@forEach
                    val id = "sm_col_$itemId"
                    if (id in seenIds) return@forEach
                    if (isCurrentUser(item.creatorId, null)) return@forEach
                    if (!NotificationSettings.allowsMatch(
                            item.matchedSkills,
                            item.matchedResources,
                            item.matchedKnowledge,
                            item.matchedInterests
                        )
                    ) return@forEach
                    val actionableMatches = NotificationSettings.enabledMatches(
                        item.matchedSkills,
                        item.matchedResources,
                        item.matchedKnowledge,
                        item.matchedInterests
                    )
                    val title = item.collabTitle ?: "A collaboration"
                    add(
                        AppNotification(
                            id = id,
                            type = TYPE_SKILL_MATCH,
                            title = "Matching Post - $groupName",
                            body = "\"$title\" matches your ${matchedSummary(actionableMatches)}",
                            timestamp = now,
                            postId = itemId,
                            postType = "collaborations",
                            groupName = groupName,
                            creatorId = item.creatorId,
                            matched = actionableMatches
                        )
                    )
                }
            }
        }
        mergeNewItems(newItems)
    }

    /**
     * Unlike feed posts and comments there is no priming, so every admin item not yet seen becomes
     * a notification on the first call.
     */
    fun ingestAdminNotifications(adminItems: List<AdminNotificationItem>) {
        val newItems = adminItems.mapNotNull { item ->
            val id = "admin_${item.id}"
            if (id in seenIds) return@mapNotNull null

            val type = adminNotificationType(item.type)
            // Example: reportId null and details "status=open; reportId=42" split on ';' and then
            // on the first '=' give the pair ("reportId", "42"), so "42" is returned.
            val reportId = adminReportId(item.reportId, item.details)
            // Only a report with a non-blank report id gets a link that opens that report; every
            // other admin item links to the plain admin page.
            val actionUrl = if (type == TYPE_ADMIN_REPORT && !reportId.isNullOrBlank()) {
                "https://portal.example/admin.html?tab=reports&reportId=$reportId"
            } else {
                "https://portal.example/admin.html"
            }

            AppNotification(
                id = id,
                type = type,
                title = item.title.ifBlank { if (type == TYPE_ADMIN_REPORT) "Admin Report" else "Admin Alert" },
                body = item.body.ifBlank { item.details ?: "Administrative activity requires review." },
                timestamp = System.currentTimeMillis(),
                postType = "admin",
                postId = if (type == TYPE_ADMIN_REPORT) reportId else item.id,
                actionUrl = actionUrl
            )
        }

        mergeNewItems(newItems)
    }

    /**
     * The group is normalised only for the priming check; the original name is passed on for
     * titles and groupName.
     */
    fun ingestFeedPosts(posts: List<Post>, groupName: String) {
        val normalizedGroup = groupName.trim().lowercase()
        if (normalizedGroup.isEmpty()) return

        if (normalizedGroup !in primedGroups) {
            // The ids must be built exactly as ingestNewPosts builds them, or priming would not
            // suppress these posts later.
            seenIds = seenIds + posts.map {
                postNotificationId(normalizedPostType(it.type), it.id)
            }
            primedGroups = primedGroups + normalizedGroup
            // Persisting makes priming survive restarts; nothing is pushed for the primed batch.
            persist()
            return
        }

        ingestNewPosts(posts, groupName)
    }

    /**
     * Example: a post of type "service_request" with id "7" in group "Garden" gets id
     * "post_request_7", type newRequest and title "Service Request in Garden".
     */
    private fun ingestNewPosts(posts: List<Post>, groupName: String) {
        val newItems = posts.mapNotNull { post ->
            val postType = normalizedPostType(post.type)
            val id = postNotificationId(postType, post.id)
            if (id in seenIds) return@mapNotNull null
            if (isCurrentUser(post.creatorId, post.creatorName)) return@mapNotNull null

            val type = notificationTypeForPost(postType)
            if (!allowsPostType(type)) return@mapNotNull null

            AppNotification(
                id = id,
                type = type,
                title = "${typeDisplayName(type)} in $groupName",
                body = post.title ?: post.description ?: "New ${typeDisplayName(type).lowercase()}",
                timestamp = System.currentTimeMillis(),
                postId = post.id,
                postType = postType,
                groupName = groupName,
                creatorId = post.creatorId
            )
        }
        mergeNewItems(newItems)
    }

    /**
     * Example: type "voting_board" and id "12" give the key "voting:12". The first call for a key
     * only records the ids of all comments and their replies.
     */
    fun ingestPostComments(post: Post, comments: List<PostComment>) {
        val postKey = "${normalizedPostType(post.type)}:${post.id}"
        if (postKey !in primedCommentPosts) {
            seenIds = seenIds + flattenComments(comments).map { (comment, _) ->
                commentNotificationId(postKey, comment.id)
            }
            primedCommentPosts = primedCommentPosts + postKey
            persist()
            return
        }

        val postCreatorId = post.creatorId
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
        // Ownership is decided by id only; with no current user id it is always false.
        val isOwnPost = postCreatorId != null && postCreatorId == currentUserId
        val isLikedPost = LikeTracker.isLiked(post.id)
        // A top-level comment notifies if the post is the user's or a post the user liked, each
        // gated by its own setting.
        val notifyForPost = (isOwnPost && NotificationSettings.get("comments", true)) ||
            (isLikedPost && NotificationSettings.get("commentsOnLikedPosts", true))

        val newItems = flattenComments(comments).mapNotNull { (comment, parent) ->
            val id = commentNotificationId(postKey, comment.id)
            if (id in seenIds) return@mapNotNull null
            if (isCurrentUser(comment.authorId, comment.author)) return@mapNotNull null

            // Only a reply whose parent comment was written by the current user counts as a reply;
            // top-level comments and replies to other people's comments are treated as comments.
            val type = if (parent != null && isCurrentUser(parent.authorId, parent.author)) {
                TYPE_REPLY
            } else {
                TYPE_COMMENT
            }
            // Replies are gated only by the replies setting, not by ownership or likes of the
            // post.
            if (type == TYPE_REPLY && !NotificationSettings.get("replies", true)) {
                return@mapNotNull null
            }
            if (type == TYPE_COMMENT && !notifyForPost) {
                return@mapNotNull null
            }
            val title = if (type == TYPE_REPLY) {
                "Reply to your comment"
            } else {
                "Comment on ${post.title ?: "your post"}"
            }

            AppNotification(
                id = id,
                type = type,
                title = title,
                body = comment.text ?: "",
                timestamp = System.currentTimeMillis(),
                postId = post.id,
                postType = normalizedPostType(post.type),
                groupName = post.group,
                creatorId = comment.authorId
            )
        }
        mergeNewItems(newItems)
    }

    /**
     * Persists and publishes even when no item has the given id.
     */
    private fun updateRead(id: String, read: Boolean) {
        items = items.map { item ->
            if (item.id == id) item.copy(isRead = read) else item
        }
        persist()
    }

    private fun mergeNewItems(newItems: List<AppNotification>) {
        if (newItems.isEmpty()) return

        // Items that have a postId are indexed by normalised "type:postId". A new item with the
        // same key as an existing one is skipped, even when its id differs. Comments and replies
        // have no key, so each one on a post is news.
        val existingPostKeys = items.mapNotNull { item ->
            notificationDedupKey(item)?.let { it to item }
        }.toMap()

        // Keys are checked only against items already stored, not against other items in the same
        // batch.
        val uniqueNewItems = newItems.filter { item ->
            item.id !in seenIds && notificationDedupKey(item) !in existingPostKeys
        }
        if (uniqueNewItems.isEmpty()) return

        // Ids are added to seenIds before persisting so they are stored together with the items.
        seenIds = seenIds + uniqueNewItems.map { it.id }
        // The sort is stable and new items are placed first, so a new item with the same timestamp
        // as an older one lands above it.
        items = (uniqueNewItems + items).sortedByDescending { it.timestamp }
        persist()

        // Send OS-level push for each new notification
        uniqueNewItems.forEach { pushLocal(it) }
    }

    /**
     * Example: postType "service_request" and postId " 7 " give "request:7"; items with no or
     * blank postId have no key.
     */
    private fun notificationDedupKey(item: AppNotification): String? {
        if (item.type == TYPE_COMMENT || item.type == TYPE_REPLY) return null
        val postId = item.postId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return "${normalizedPostType(item.postType)}:$postId"
    }

    private fun load() {
        // Without preferences or a username there is no key to read, so the in-memory items, seen
        // ids and primed sets are emptied, and the empty list is published.
        if (!::prefs.isInitialized || username.isEmpty()) {
            items = emptyList()
            seenIds = emptySet()
            primedGroups = emptySet()
            primedCommentPosts = emptySet()
            publish()
            return
        }
        // A missing or malformed stored value decodes to an empty list or set rather than failing.
        items = decodeItems(prefs.getString(storageKey(), "[]").orEmpty())
        seenIds = decodeStringSet(prefs.getString(seenKey(), "[]").orEmpty())
        primedGroups = decodeStringSet(prefs.getString(primedGroupsKey(), "[]").orEmpty())
        primedCommentPosts = decodeStringSet(prefs.getString(primedCommentPostsKey(), "[]").orEmpty())
        publish()
    }

    /**
     * With no preferences or username nothing is written and nothing is published, so in-memory
     * changes made then do not reach itemsFlow.
     */
    private fun persist() {
        if (!::prefs.isInitialized || username.isEmpty()) return
        // apply writes asynchronously; all four values go in one edit.
        prefs.edit()
            .putString(storageKey(), encodeItems(items))
            .putString(seenKey(), JSONArray(seenIds.toList()).toString())
            .putString(primedGroupsKey(), JSONArray(primedGroups.toList()).toString())
            .putString(primedCommentPostsKey(), JSONArray(primedCommentPosts.toList()).toString())
            .apply()
        publish()
    }

    private fun publish() {
        _itemsFlow.value = items
    }

    /**
     * Each key includes the username, so every user's items, seen ids and primed sets are stored
     * separately.
     */
    private fun storageKey(): String = "ASN.notifications.$username"

    private fun seenKey(): String = "ASN.notifSeen.$username"

    private fun primedGroupsKey(): String = "ASN.notifPrimedGroups.$username"

    private fun primedCommentPostsKey(): String = "ASN.notifPrimedCommentPosts.$username"

    /**
     * Example: "event" and "55" give "post_event_55".
     */
    private fun postNotificationId(postType: String, postId: String): String =
        "post_${postType}_$postId"

    /**
     * Example: key "event:55" and comment 3 give "comment_event:55_3".
     */
    private fun commentNotificationId(postKey: String, commentId: Int): String =
        "comment_${postKey}_$commentId"

    /**
     * Produces each top-level comment paired with null, then each of its direct replies paired
     * with it; replies nested below that level are not visited.
     */
    private fun flattenComments(comments: List<PostComment>): List<Pair<PostComment, PostComment?>> =
        comments.flatMap { parent ->
            listOf(parent to null) + parent.replies.map { reply -> reply to parent }
        }

    /**
     * Channels exist only from Android O; earlier versions use the builder's priority instead.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Notifications for ASN posts, matches, comments, and admin alerts."
        }
        val manager = appContext.getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }

    private fun pushLocal(item: AppNotification) {
        if (!::appContext.isInitialized) return

        // Android 13+ requires POST_NOTIFICATIONS at runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    appContext,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) return
        }

        // Null fields are sent as empty strings, so the receiving activity gets a non-null extra
        // for each key.
        val openIntent = Intent(appContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("notificationId", item.id)
            putExtra("postType", item.postType ?: "")
            putExtra("postId", item.postId ?: "")
            putExtra("groupName", item.groupName ?: "")
        }

        // Using the id's hash as request code keeps a separate PendingIntent per notification;
        // FLAG_UPDATE_CURRENT replaces the extras when two ids share a hash.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            item.id.hashCode(),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(appContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(item.title)
            .setContentText(item.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(item.body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setNumber(unreadCount())
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // Failures to post the notification are ignored
        runCatching {
            // Uses the same hash as the request code, so posting an id again replaces its earlier
            // system notification.
            NotificationManagerCompat.from(appContext).notify(item.id.hashCode(), notification)
        }
    }

    /**
     * org.json drops a key whose value is put as null, so null fields are absent in storage and
     * decode back to null.
     */
    private fun encodeItems(values: List<AppNotification>): String {
        val array = JSONArray()
        values.forEach { item ->
            array.put(
                JSONObject().apply {
                    put("id", item.id)
                    put("type", item.type)
                    put("title", item.title)
                    put("body", item.body)
                    put("timestamp", item.timestamp)
                    put("postId", item.postId)
                    put("postType", item.postType)
                    put("groupName", item.groupName)
                    put("isRead", item.isRead)
                    put("creatorId", item.creatorId)
                    put("matched", JSONArray(item.matched))
                    put("actionUrl", item.actionUrl)
                }
            )
        }
        return array.toString()
    }

    /**
     * Malformed JSON yields an empty list; non-object entries are skipped, a missing timestamp
     * becomes 0, and items with a blank id are dropped.
     */
    private fun decodeItems(raw: String): List<AppNotification> = runCatching {
        val array = JSONArray(raw)
        buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                add(
                    AppNotification(
                        id = item.optString("id"),
                        type = item.optString("type"),
                        title = item.optString("title"),
                        body = item.optString("body"),
                        timestamp = item.optLong("timestamp", 0L),
                        postId = item.optNullableString("postId"),
                        postType = item.optNullableString("postType"),
                        groupName = item.optNullableString("groupName"),
                        isRead = item.optBoolean("isRead", false),
                        creatorId = item.optNullableString("creatorId"),
                        matched = item.optJSONArray("matched")?.toStringList().orEmpty(),
                        actionUrl = item.optNullableString("actionUrl")
                    )
                )
            }
        }.filter { it.id.isNotBlank() }
    }.getOrDefault(emptyList())

    /**
     * Blank entries are dropped and duplicates collapse into the set.
     */
    private fun decodeStringSet(raw: String): Set<String> = runCatching {
        JSONArray(raw).toStringList().toSet()
    }.getOrDefault(emptySet())

    private fun JSONArray.toStringList(): List<String> = buildList {
        for (index in 0 until length()) {
            optString(index).takeIf { it.isNotBlank() }?.let(::add)
        }
    }

    /**
     * A missing key, a JSON null or a blank string all decode to null.
     */
    private fun JSONObject.optNullableString(key: String): String? =
        if (!has(key) || isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

    /**
     * Example: ["Python", "Cooking", "Rust", "Design", "Spanish"] gives "Python, Cooking, Rust
     * +2"; an empty list gives "connectors".
     */
    private fun matchedSummary(values: List<String>): String = when {
        values.isEmpty() -> "connectors"
        values.size <= 3 -> values.joinToString(", ")
        else -> "${values.take(3).joinToString(", ")} +${values.size - 3}"
    }

    private fun isCurrentUser(creatorId: String?, creatorName: String?): Boolean {
        val normalizedId = creatorId?.trim()?.takeIf { it.isNotEmpty() }
        if (normalizedId != null && currentUserId != null && normalizedId == currentUserId) {
            return true
        }
        return normalizedUserName(creatorName)?.let { it in currentUserNames } == true
    }

    private fun normalizedUserName(value: String?): String? =
        value?.trim()?.lowercase()?.removePrefix("@")?.takeIf { it.isNotEmpty() }

    /**
     * Matching ignores case and surrounding spaces; any unrecognised type becomes an alert.
     */
    private fun adminNotificationType(raw: String): String =
        when (raw.trim().lowercase()) {
            "content_report", "report", "reports" -> TYPE_ADMIN_REPORT
            else -> TYPE_ADMIN_ALERT
        }

    private fun adminReportId(reportId: String?, details: String?): String? {
        reportId?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        return details
            ?.split(";")
            ?.mapNotNull { part ->
                val fields = part.split("=", limit = 2).map { it.trim() }
                fields.takeIf { it.size == 2 && it[0] == "reportId" }?.get(1)?.takeIf { it.isNotEmpty() }
            }
            ?.firstOrNull()
    }

    /**
     * Expects the output of normalizedPostType; any unlisted type, including an empty one, becomes
     * a plain new post.
     */
    private fun notificationTypeForPost(postType: String): String = when (postType) {
        "request" -> TYPE_NEW_REQUEST
        "collaborations" -> TYPE_NEW_COLLABORATION
        "giveaway" -> TYPE_NEW_GIVEAWAY
        "event" -> TYPE_NEW_EVENT
        "thread" -> TYPE_NEW_THREAD
        "voting" -> TYPE_NEW_VOTE
        else -> TYPE_NEW_POST
    }

    /**
     * For collaborations and requests the newPosts setting is passed as the fallback, so it
     * applies while the specific setting is absent.
     */
    private fun allowsPostType(type: String): Boolean = when (type) {
        TYPE_NEW_GIVEAWAY -> NotificationSettings.get("giveaways", true)
        TYPE_NEW_EVENT -> NotificationSettings.get("events", true)
        TYPE_NEW_THREAD -> NotificationSettings.get("threads", true)
        TYPE_NEW_VOTE -> NotificationSettings.get("voting", true)
        TYPE_NEW_COLLABORATION -> NotificationSettings.get(
            "collaborationPosts",
            NotificationSettings.get("newPosts", true)
        )
        TYPE_NEW_REQUEST -> NotificationSettings.get(
            "requestPosts",
            NotificationSettings.get("newPosts", true)
        )
        else -> NotificationSettings.get("newPosts", true)
    }

    /**
     * Aliases collapse to one form so ids and dedup keys agree across sources; unknown types are
     * only lowercased and null becomes an empty string.
     */
    fun normalizedPostType(postType: String?): String =
        when (postType?.lowercase()) {
            "service_request", "request" -> "request"
            "collaboration", "collaborations" -> "collaborations"
            "thread", "message_thread" -> "thread"
            "vote", "voting", "voting_board" -> "voting"
            else -> postType?.lowercase().orEmpty()
        }

    /**
     * Unknown types are shown with the first letter in upper case, so "digest" becomes "Digest".
     */
    fun typeDisplayName(type: String): String = when (type) {
        TYPE_SKILL_MATCH -> "Matching Posts"
        TYPE_NEW_REQUEST -> "Service Request"
        TYPE_NEW_COLLABORATION -> "Collaboration"
        TYPE_NEW_POST -> "New Post"
        TYPE_NEW_EVENT -> "Event"
        TYPE_NEW_GIVEAWAY -> "Giveaway"
        TYPE_NEW_VOTE -> "Voting Board"
        TYPE_NEW_THREAD -> "Message Thread"
        TYPE_COMMENT -> "Comment"
        TYPE_REPLY -> "Reply"
        TYPE_ADMIN_REPORT -> "Admin Reports"
        TYPE_ADMIN_ALERT -> "Admin Alerts"
        else -> type.replaceFirstChar { it.uppercase() }
    }
}
