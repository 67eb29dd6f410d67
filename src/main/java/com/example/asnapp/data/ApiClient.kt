/*
 * Wraps the backend's HTTP endpoints as suspend functions that share one cookie-carrying OkHttp
 * client. Every call goes through request, which moves to the IO dispatcher, and then rawRequest,
 * which builds the URL, encodes any body as a flat JSON object and returns the response text or
 * throws ApiException. Public methods parse that text with Json.parse and map it into model types.
 * When the shape is wrong they either fall back to empty or null results or throw. Group selection
 * travels as the selectedGroup and privateGroup cookies, which several methods write and
 * fetchMessageThreadDetail reads. init must run before anything touches cookieJar.
 */
package com.example.asnapp.data

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Cookie-authenticated HTTP client for the backend API. */
object ApiClient {
    /**
     * A getter, so the base is read from PersistentCookieJar on every request rather than copied
     * once. URLs therefore always use the same base value that the jar class exposes.
     */
    private val BASE: String get() = PersistentCookieJar.BASE
    /**
     * Media type for every request body rawRequest sends. It is internal so other code in the
     * module can build matching bodies.
     */
    internal val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * Assigned only by init. Reading it earlier throws UninitializedPropertyAccessException, and
     * that affects hasStoredSession, login, signout, the group-selection setters and
     * fetchMessageThreadDetail.
     */
    lateinit var cookieJar: PersistentCookieJar
        private set
    /**
     * Stays null until init builds the configured client.
     */
    private var httpClient: OkHttpClient? = null
    /**
     * Before init, each read builds a new default OkHttpClient with no cookie jar and default
     * timeouts. Requests made then send and keep no session cookies.
     */
    internal val client: OkHttpClient get() = httpClient ?: OkHttpClient()

    /**
     * Returns early on any later call, so the first jar and client stay in place for the life of
     * the process.
     */
    fun init(context: Context) {
        // A second call, for example from another Activity, keeps the existing jar and client.
        if (::cookieJar.isInitialized) return
        // Uses the application context so this process-wide singleton does not hold on to an
        // Activity.
        cookieJar = PersistentCookieJar(context.applicationContext)
        // If a connect takes longer than 15 s or a read longer than 20 s, OkHttp raises an
        // IOException. rawRequest turns that into the generic network error.
        httpClient = OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Only inspects locally stored cookies and makes no network call. checkSession asks the server
     * whether the session is still valid.
     */
    fun hasStoredSession(): Boolean = cookieJar.hasSession()

    /**
     * Runs the blocking OkHttp execute on Dispatchers.IO, so callers may invoke any API method
     * from the main thread. Without a method argument the request is a GET.
     */
    private suspend fun request(
        endpoint: String,
        method: String = "GET",
        body: Map<String, Any?>? = null,
        query: Map<String, String>? = null,
        headers: Map<String, String>? = null
    ): String = withContext(Dispatchers.IO) { rawRequest(endpoint, method, body, query, headers) }

    private fun rawRequest(
        endpoint: String,
        method: String,
        body: Map<String, Any?>?,
        query: Map<String, String>?,
        headers: Map<String, String>?
    ): String {
        // The endpoint is appended to BASE as plain text, so each endpoint string begins with "/".
        // toHttpUrl throws IllegalArgumentException for an invalid result, and the IOException
        // catch below does not handle that.
        val urlBuilder = "$BASE$endpoint".toHttpUrl().newBuilder()
        // addQueryParameter percent-encodes each value, so user text such as a search query can be
        // passed raw.
        query?.forEach { (k, v) -> urlBuilder.addQueryParameter(k, v) }
        val builder = Request.Builder().url(urlBuilder.build())
        // addHeader appends rather than replaces, so duplicate names would all be sent.
        headers?.forEach { (k, v) -> builder.addHeader(k, v) }
        // The match is exact and case-sensitive. Any other string, such as "get" or "PATCH",
        // becomes a GET and the body is dropped. POST and PUT with a null body send "{}", while
        // DELETE sends a body only when one is given.
        when (method) {
            "POST" -> builder.post(jsonString(body ?: emptyMap()).toRequestBody(JSON))
            "PUT" -> builder.put(jsonString(body ?: emptyMap()).toRequestBody(JSON))
            "DELETE" -> if (body != null) builder.delete(jsonString(body).toRequestBody(JSON)) else builder.delete()
            else -> builder.get()
        }
        // Only IOException is translated here. Other exceptions propagate to the caller unchanged.
        try {
            // use closes the response, and with it the connection, on both the return and throw
            // paths.
            client.newCall(builder.build()).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                // The message includes the status and body, trimmed. For example, a 404 with an
                // empty body gives "Server error (404).", because trim removes the trailing space.
                if (!resp.isSuccessful) throw ApiException("Server error (${resp.code}). $text".trim())
                // A non-local return out of the inline use block, so rawRequest returns the body
                // text after the response is closed.
                return text
            }
        } catch (e: IOException) {
            // Timeouts, DNS failures and dropped connections all produce this same message, and
            // the original exception is not attached.
            throw ApiException("Network error.")
        }
    }

    /**
     * Builds a single flat JSON object. Callers wrap nested values in JSONArray or JSONObject
     * first, as sendDirectMessage and the AI calls do.
     */
    internal fun jsonString(map: Map<String, Any?>): String {
        // Uses org.json rather than Gson, which turns Kotlin Boolean, Int and Double values into
        // JSON literals instead of strings.
        val obj = JSONObject()
        // Null values are stored as JSONObject.NULL, so the key is sent as an explicit null. For
        // example, postThreadMessage without a parent sends "parentMessageId": null.
        for ((k, v) in map) obj.put(k, v ?: JSONObject.NULL)
        return obj.toString()
    }

    /**
     * Arrays, primitives and a null element all yield null, and each caller decides whether that
     * means an empty result, false or an ApiException.
     */
    private fun asObj(el: JsonElement?): JsonObject? =
        if (el != null && el.isJsonObject) el.asJsonObject else null

    // --- Session / auth ---------------------------------------------------
    suspend fun checkSession(): Boolean {
        // Network and HTTP failures still throw from request. Only a malformed or negative reply
        // returns false.
        val body = request("/sessionstatus")
        // A body that is not a JSON object counts as not signed in.
        val obj = asObj(Json.parse(body)) ?: return false
        // A missing or non-boolean flag also counts as not signed in.
        return obj.boolVal("authenticated") ?: false
    }

    suspend fun login(username: String, password: String) {
        // Clears every stored cookie before logging in, so old session or group cookies are not
        // sent with the login. The jar then stores whatever cookies the login response sets.
        cookieJar.clearAll()
        request("/login", "POST", mapOf("username" to username, "password" to password))
    }

    suspend fun signout() {
        // Any failure of the server call is swallowed, so local sign-out happens even when offline
        // or when the session has already expired.
        runCatching { request("/signout", "POST") }
        cookieJar.clearAll()
    }

    suspend fun createAccount(
        username: String, password: String, name: String, email: String,
        skills: List<String>, resources: List<String>, knowledge: List<String>,
        interests: List<String>, ageConfirmed: Boolean
    ) {
        // List fields go through csv, so ["Cooking", "Math"] is sent as "Cooking, Math".
        // ageConfirmed is sent as a JSON boolean.
        request(
            "/newuserprofile", "POST",
            mapOf(
                "username" to username, "password" to password, "name" to name, "email" to email,
                "skills" to csv(skills), "resources" to csv(resources),
                "knowledge" to csv(knowledge), "interests" to csv(interests),
                "ageConfirmed" to ageConfirmed
            )
        )
    }

    // --- Profile ----------------------------------------------------------
    suspend fun fetchProfile(): UserProfile {
        // Unlike the list fetches, a reply that is not an object is an error here rather than an
        // empty result.
        val obj = asObj(Json.parse(request("/profileinfo")))
            ?: throw ApiException("No profile.")
        return UserProfile.from(obj)
    }

    suspend fun updateAccount(
        username: String, name: String, email: String, currentPassword: String?,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>
    ) {
        // Typed as Any? so mixed values can be added, although every entry here is a string.
        val body = mutableMapOf<String, Any?>(
            "username" to username, "name" to name, "email" to email,
            "skills" to csv(skills), "resources" to csv(resources),
            "knowledge" to csv(knowledge), "interests" to csv(interests)
        )
        // The key is omitted when currentPassword is null rather than sent as null, because an
        // explicit null would go through jsonString as JSON null.
        currentPassword?.let { body["currentPassword"] = it }
        request("/updateaccount", "POST", body)
    }

    suspend fun changePassword(currentPassword: String, newPassword: String) {
        request("/changepassword", "POST", mapOf("currentPassword" to currentPassword, "newPassword" to newPassword))
    }

    suspend fun deleteAccount(password: String) {
        request("/deleteaccount", "POST", mapOf("password" to password))
    }

    /**
     * Passes the visibility string, or null when the reply is not an object, straight to
     * AccountVisibility.from.
     */
    suspend fun fetchUserPrivacy(): AccountVisibility =
        AccountVisibility.from(asObj(Json.parse(request("/userprivacy")))?.str("visibility"))

    /**
     * Returns the visibility the server echoes back, not the argument, so the caller sees the
     * stored value.
     */
    suspend fun updateUserPrivacy(visibility: AccountVisibility): AccountVisibility =
        AccountVisibility.from(
            asObj(Json.parse(request("/userprivacy", "POST", mapOf("visibility" to visibility.raw))))
                ?.str("visibility")
        )

    /**
     * The search text goes in the q query parameter. A reply without a users array passes null to
     * GroupMemberSummary.list.
     */
    suspend fun searchUsers(query: String): List<GroupMemberSummary> {
        val obj = asObj(Json.parse(request("/usersearch", query = mapOf("q" to query))))
        return GroupMemberSummary.list(obj?.arr("users"))
    }

    suspend fun fetchBlockedUsers(): List<GroupMemberSummary> {
        val obj = asObj(Json.parse(request("/blockedusers")))
        return GroupMemberSummary.list(obj?.arr("users"))
    }

    suspend fun setUserBlocked(userId: String, blocked: Boolean) {
        // blocked is sent as a JSON boolean, and the same endpoint both blocks and unblocks.
        request("/blockuser", "POST", mapOf("userId" to userId, "blocked" to blocked))
    }

    // --- Groups -----------------------------------------------------------
    suspend fun fetchMyGroups(): List<MyGroup> {
        // A non-object reply or a missing groups array gives an empty list instead of an error.
        val obj = asObj(Json.parse(request("/mygroups")))
        val arr = obj?.arr("groups") ?: return emptyList()
        // MyGroup.from receives each raw element, and elements it rejects with null are dropped.
        return arr.mapNotNull { MyGroup.from(it) }
    }

    suspend fun fetchUserGroups(): List<UserGroupEntry> {
        // Accepts either a bare array or an object with a groups array. Any other shape passes
        // null to UserGroupEntry.list.
        val el = Json.parse(request("/usergroups"))
        val arr = when {
            el == null -> null
            el.isJsonArray -> el.asJsonArray
            el.isJsonObject -> el.asJsonObject.arr("groups")
            else -> null
        }
        return UserGroupEntry.list(arr)
    }

    suspend fun fetchGroups(): List<ASNGroup> {
        val el = Json.parse(request("/groups"))
        val arr = when {
            el == null -> null
            el.isJsonArray -> el.asJsonArray
            el.isJsonObject -> el.asJsonObject.arr("groups")
            else -> null
        } ?: return emptyList()
        // Non-object elements are skipped before ASNGroup.from sees them.
        return arr.mapNotNull { if (it.isJsonObject) ASNGroup.from(it.asJsonObject) else null }
    }

    suspend fun fetchGroupRegions(): List<GroupRegion> {
        val el = Json.parse(request("/groupregions"))
        val arr = when {
            el == null -> null
            el.isJsonArray -> el.asJsonArray
            // Same two reply shapes as fetchGroups, but the wrapped array is under regions.
            el.isJsonObject -> el.asJsonObject.arr("regions")
            else -> null
        } ?: return emptyList()
        return arr.mapNotNull { if (it.isJsonObject) GroupRegion.from(it.asJsonObject) else null }
    }

    suspend fun toggleMyGroup(groupName: String, save: Boolean): List<MyGroup> {
        // The path chooses add or remove. Both return the user's updated saved-group list.
        val endpoint = if (save) "/mygroups/add" else "/mygroups/remove"
        val obj = asObj(Json.parse(request(endpoint, "POST", mapOf("groupName" to groupName))))
        // Returns the server's list after the change, or an empty list when the reply has no
        // groups array.
        return obj?.arr("groups")?.mapNotNull { MyGroup.from(it) } ?: emptyList()
    }

    suspend fun createGroup(name: String, description: String, regionName: String) {
        // Capitalised keys here, unlike the lowercase groupName and regionName in
        // createPrivateGroup. Each endpoint reads its own spelling.
        request("/newgroup", "POST", mapOf("Name" to name, "Description" to description, "RegionName" to regionName))
    }

    suspend fun createPrivateGroup(name: String, description: String, password: String, regionName: String) {
        request(
            "/newprivategroup",
            "POST",
            mapOf("groupName" to name, "description" to description, "password" to password, "regionName" to regionName)
        )
        // Reached only when the create call succeeded, since request throws on failure. It selects
        // the new group through the privateGroup and selectedGroup cookies.
        setPrivateGroupSelection(name)
    }

    suspend fun updateGroup(originalName: String, name: String, description: String, groupType: String): UserGroupEntry? {
        val obj = asObj(
            Json.parse(
                request(
                    "/updategroup",
                    "POST",
                    mapOf("originalName" to originalName, "name" to name, "description" to description, "groupType" to groupType)
                )
            )
        )
        // Name and groupType come from the reply when present, falling back to the arguments,
        // while description is always the argument. The result is null when the reply is not a
        // JSON object.
        return obj?.let {
            UserGroupEntry(
                it.str("name") ?: name,
                it.str("groupType") ?: groupType,
                description,
                null,
                null,
                true,
                null
            )
        }
    }

    suspend fun deleteGroup(name: String, groupType: String) {
        request("/deletegroup", "POST", mapOf("name" to name, "groupType" to groupType))
    }

    suspend fun fetchManagedGroup(groupName: String, groupType: String): ManagedGroupDetail {
        // The group is identified by both name and type in the query string. A non-object reply
        // throws "Group unavailable.".
        val obj = asObj(Json.parse(request("/privategroup/manage", query = mapOf("groupName" to groupName, "groupType" to groupType))))
            ?: throw ApiException("Group unavailable.")
        return ManagedGroupDetail.from(obj)
    }

    suspend fun updateGroupMember(groupName: String, groupType: String, userId: String, action: String) {
        // action is passed through as given and is not checked here.
        request(
            "/privategroup/manage/member",
            "POST",
            mapOf("groupName" to groupName, "groupType" to groupType, "userId" to userId, "action" to action)
        )
    }

    suspend fun signInToPrivateGroup(groupName: String, password: String) {
        request("/groupsignin", "POST", mapOf("groupName" to groupName, "password" to password))
        // As in createPrivateGroup, the cookies are set only after the sign-in call succeeds.
        setPrivateGroupSelection(groupName)
    }

    suspend fun touchMyGroup(groupName: String) {
        // Best-effort: every failure is ignored, so callers can fire it without handling errors.
        runCatching { request("/mygroups/touch", "POST", mapOf("groupName" to groupName)) }
    }

    fun setGroupCookie(name: String) {
        // An empty name leaves any existing selectedGroup cookie untouched rather than clearing
        // it.
        if (name.isNotEmpty()) cookieJar.setCookie("selectedGroup", name)
    }

    fun setPublicGroupSelection(name: String) {
        // Drops the private marker first, so a public selection does not inherit it.
        // setPublicGroupSelection("") clears privateGroup but keeps the old selectedGroup.
        cookieJar.clearCookie("privateGroup")
        setGroupCookie(name)
    }

    fun setPrivateGroupSelection(name: String) {
        // privateGroup is written even for an empty name, while setGroupCookie skips selectedGroup
        // in that case.
        cookieJar.setCookie("privateGroup", name)
        setGroupCookie(name)
    }

    fun clearGroupSelection() {
        // Removes both cookies, so later requests carry no group selection.
        cookieJar.clearCookie("selectedGroup")
        cookieJar.clearCookie("privateGroup")
    }

    // --- Mobile app config ------------------------------------------------
    suspend fun fetchMobileAppConfig(): MobileAppConfig {
        // Sends client=android so the server returns the config for this platform. A non-object
        // reply throws.
        val obj = asObj(Json.parse(request("/mobile/appconfig", query = mapOf("client" to "android"))))
            ?: throw ApiException("Mobile app config unavailable.")
        return MobileAppConfig.from(obj)
    }

    // --- Posts ------------------------------------------------------------
    suspend fun fetchPostsForType(type: PostType, group: String, limit: Int = 100, offset: Int = 0): List<Post> {
        // Writes the selectedGroup cookie before the request and leaves it set afterwards, so the
        // group is sent as a cookie, a header and a query parameter. An empty group skips the
        // cookie but still sends empty values.
        setGroupCookie(group)
        // Any reply other than a JSON array passes null to Post.list.
        val arr = Json.parse(
            request(
                "/" + type.pluralPath,
                query = mapOf("group" to group, "limit" to limit.toString(), "offset" to offset.toString()),
                headers = mapOf("Selected-Group" to group)
            )
        )?.takeIf { it.isJsonArray }?.asJsonArray
        // Each post is stamped with its type key, so feeds that merge several types can still tell
        // posts apart.
        return Post.list(arr).map { it.withType(type.key) }
    }

    /**
     * hasMore is a guess from page fullness, not a server flag.
     */
    data class FeedPage(val posts: List<Post>, val hasMore: Boolean)

    suspend fun fetchPostsPage(type: PostType, group: String, limit: Int, offset: Int): FeedPage {
        val posts = fetchPostsForType(type, group, limit, offset)
        /**
         * Sorted newest first. For example, limit 20 with 20 posts returned gives hasMore = true
         * even when nothing remains, and the next page, with 0 posts, returns false.
         */
        return FeedPage(posts.sortedByDescending { parseTimestamp(it.timestamp) }, posts.size >= limit)
    }

    /**
     * Same fetch as fetchAllPostsPage, with the hasMore flag dropped.
     */
    suspend fun fetchAllPosts(group: String, limit: Int = 100, offset: Int = 0): List<Post> =
        fetchAllPostsPage(group, limit, offset).posts

    suspend fun fetchAllPostsPage(group: String, limit: Int = 100, offset: Int = 0): FeedPage =
        coroutineScope {
            // One child coroutine per dashboard type runs concurrently. Inside coroutineScope, a
            // failure in one cancels the others and is rethrown from await. limit and offset apply
            // per type, so a page can hold up to limit times the number of types.
            val reqs = PostType.dashboardTypes.map { type -> async { fetchPostsForType(type, group, limit, offset) } }
            val pages = reqs.map { it.await() }
            // The type pages are merged and then sorted together, so posts of different types
            // interleave by timestamp.
            val all = pages.flatten()
            // There is more when any single type came back with a full page.
            FeedPage(all.sortedByDescending { parseTimestamp(it.timestamp) }, pages.any { it.size >= limit })
        }

    /**
     * Sends the group only as a query parameter, with no cookie or header. The posts are not
     * stamped with a type.
     */
    suspend fun fetchUserPosts(group: String, limit: Int = 50, offset: Int = 0): List<Post> {
        val arr = Json.parse(
            request("/userposts", query = mapOf("group" to group, "limit" to limit.toString(), "offset" to offset.toString()))
        )?.takeIf { it.isJsonArray }?.asJsonArray
        // Posts whose timestamps cannot be parsed go to the end, because parseTimestamp returns
        // Long.MIN_VALUE for them.
        return Post.list(arr).sortedByDescending { parseTimestamp(it.timestamp) }
    }

    suspend fun fetchUserComments(): List<ManagedUserComment> {
        val el = Json.parse(request("/usercomments"))
        // Only a top-level array is read. Any other reply passes null to the list builder.
        return ManagedUserComment.list(el?.takeIf { it.isJsonArray }?.asJsonArray)
    }

    suspend fun addLike(postId: String, postType: String) {
        request("/addlike", "POST", mapOf("postId" to postId, "postType" to postType))
    }

    suspend fun fetchRequestDetail(id: String): RequestDetail {
        val obj = asObj(Json.parse(request("/requestinfo", query = mapOf("id" to id))))
            ?: throw ApiException("Request not found.")
        return RequestDetail.from(obj)
    }

    suspend fun fetchCollabDetail(id: String): CollabDetail {
        val obj = asObj(Json.parse(request("/collabinfo", query = mapOf("id" to id))))
            ?: throw ApiException("Collaboration not found.")
        return CollabDetail.from(obj)
    }

    suspend fun fetchCollabComments(collabId: String): List<PostComment> {
        // Accepts a bare array, or an object whose array arr looks up using the two key spellings
        // given.
        val el = Json.parse(request("/loadcollabcomments", query = mapOf("collabId" to collabId)))
        val arr = when {
            el == null -> null
            el.isJsonArray -> el.asJsonArray
            el.isJsonObject -> el.asJsonObject.arr("comments", "Comments")
            else -> null
        }
        return PostComment.list(arr)
    }

    suspend fun fetchEventDetail(id: String): EventDetail {
        val obj = asObj(Json.parse(request("/eventinfo", query = mapOf("id" to id))))
            ?: throw ApiException("Event not found.")
        return EventDetail.from(obj)
    }

    suspend fun fetchGiveawayDetail(id: String): GiveawayDetail {
        val obj = asObj(Json.parse(request("/giveawayinfo", query = mapOf("id" to id))))
            ?: throw ApiException("Giveaway not found.")
        return GiveawayDetail.from(obj)
    }

    suspend fun fetchVoteDetail(id: String): VoteDetail {
        val obj = asObj(Json.parse(request("/voteinfo", query = mapOf("id" to id))))
            ?: throw ApiException("Voting board not found.")
        return VoteDetail.from(obj)
    }

    suspend fun fetchMessageThreadDetail(id: String): MessageThreadDetail {
        // Pass the selected group as a header as well, when one is set.
        val group = cookieJar.value("selectedGroup") ?: ""
        val headers = if (group.isNotEmpty()) mapOf("Selected-Group" to group) else null
        val obj = asObj(Json.parse(request("/messagethreadinfo", query = mapOf("id" to id), headers = headers)))
            ?: throw ApiException("Message thread not found.")
        return MessageThreadDetail.from(obj)
    }

    suspend fun postCollabComment(collabId: String, text: String) {
        // Shares /newcomment with postComment, but collaboration comments use the keys text and
        // collabId instead of content, postId and postType.
        request("/newcomment", "POST", mapOf("text" to text, "collabId" to collabId))
    }

    suspend fun postComment(postId: String, postType: String, content: String) {
        request("/newcomment", "POST", mapOf("postId" to postId, "postType" to postType, "content" to content))
    }

    suspend fun postReply(commentId: Int, content: String) {
        // commentId is an Int, so it is sent as a JSON number.
        request("/newreply", "POST", mapOf("commentId" to commentId, "content" to content))
    }

    /**
     * source defaults to "comment". Other values select what kind of item the id refers to on the
     * server.
     */
    suspend fun deleteComment(commentId: Int, source: String = "comment") {
        request("/deletecomment", "POST", mapOf("commentId" to commentId, "source" to source))
    }

    suspend fun editComment(commentId: Int, text: String, source: String = "comment") {
        request("/editcomment", "POST", mapOf("commentId" to commentId, "text" to text, "source" to source))
    }

    suspend fun likeComment(commentId: Int): LikeToggleResult {
        // Reuses /addlike, keyed by commentId with postType "comment". A non-object reply passes
        // null to LikeToggleResult.from.
        val obj = asObj(
            Json.parse(request("/addlike", "POST", mapOf("commentId" to commentId, "postType" to "comment")))
        )
        return LikeToggleResult.from(obj)
    }

    suspend fun likeThreadMessage(messageId: String): LikeToggleResult {
        // "42" is sent as the number 42, while an id such as "m-42" stays a string.
        val id: Any = messageId.toIntOrNull() ?: messageId
        val obj = asObj(
            Json.parse(request("/addlike", "POST", mapOf("commentId" to id, "postType" to "thread_message")))
        )
        return LikeToggleResult.from(obj)
    }

    /**
     * Both the board id and the chosen option are sent as strings.
     */
    suspend fun castVote(boardId: String, optionValue: String) {
        request("/castvote", "POST", mapOf("boardId" to boardId, "optionValue" to optionValue))
    }

    suspend fun postThreadMessage(threadId: String, messageText: String, parentMessageId: String? = null) {
        // Ids that parse as integers are sent as JSON numbers.
        val id: Any = threadId.toIntOrNull() ?: threadId
        // A null parent stays null, and jsonString sends it as an explicit JSON null. "7" becomes
        // 7 and "x7" stays "x7".
        val parent: Any? = parentMessageId?.let { it.toIntOrNull() ?: it }
        request(
            "/newthreadmessage",
            "POST",
            mapOf("threadId" to id, "messageText" to messageText, "parentMessageId" to parent)
        )
    }

    suspend fun submitReport(
        contentType: String,
        contentId: String,
        title: String,
        reason: String,
        notes: String,
        context: String? = null,
        reportedUserId: String? = null,
        reportedUserName: String? = null,
        groupName: String? = null
    ) {
        // Only notes is trimmed. The other required fields are sent as given.
        val body = mutableMapOf<String, Any?>(
            "contentType" to contentType,
            "contentId" to contentId,
            "title" to title,
            "reason" to reason,
            "notes" to notes.trim()
        )
        // Optional fields are omitted when null or blank, so "  " is not sent at all.
        context?.takeIf { it.isNotBlank() }?.let { body["context"] = it }
        reportedUserId?.takeIf { it.isNotBlank() }?.let { body["reportedUserId"] = it }
        reportedUserName?.takeIf { it.isNotBlank() }?.let { body["reportedUserName"] = it }
        groupName?.takeIf { it.isNotBlank() }?.let { body["groupName"] = it }
        request("/reportcontent", "POST", body)
    }

    /**
     * A reply without a conversations array passes null to DirectConversation.list.
     */
    suspend fun fetchDirectConversations(): List<DirectConversation> =
        DirectConversation.list(asObj(Json.parse(request("/directconversations")))?.arr("conversations"))

    suspend fun fetchDirectMessages(conversationId: String): List<DirectMessageItem> =
        DirectMessageItem.list(
            asObj(Json.parse(request("/directmessages", query = mapOf("conversationId" to conversationId))))
                ?.arr("messages")
        )

    suspend fun sendDirectMessage(
        conversationId: String?,
        recipientId: String?,
        message: String,
        recipientIds: List<String> = emptyList()
    ): String? {
        // Either conversationId, for an existing thread, or recipient fields, for a new one,
        // accompany the message. Empty or null ids are left out.
        val body = mutableMapOf<String, Any?>("message" to message)
        if (!conversationId.isNullOrEmpty()) body["conversationId"] = conversationId
        if (!recipientId.isNullOrEmpty()) body["recipientId"] = recipientId
        // Trims each id and drops empties, so [" a ", "", "b"] becomes ["a", "b"]. The key is
        // omitted when nothing remains.
        val normalized = recipientIds.map { it.trim() }.filter { it.isNotEmpty() }
        if (normalized.isNotEmpty()) body["recipientIds"] = JSONArray(normalized)
        val obj = asObj(Json.parse(request("/senddirectmessage", "POST", body)))
        // Returns the conversation id the server reports, which tells a caller without one which
        // thread now holds the message. It is null when the reply lacks it.
        return obj?.str("conversationId")
    }

    /**
     * Returns the refreshed message list from the reply, so the caller can replace its list rather
     * than patch one item.
     */
    suspend fun toggleDirectMessageLike(messageId: String): List<DirectMessageItem> =
        DirectMessageItem.list(
            asObj(Json.parse(request("/likedirectmessage", "POST", mapOf("messageId" to messageId))))
                ?.arr("messages")
        )

    suspend fun deleteDirectMessage(messageId: String): List<DirectMessageItem> =
        DirectMessageItem.list(
            asObj(Json.parse(request("/deletedirectmessage", "POST", mapOf("messageId" to messageId))))
                ?.arr("messages")
        )

    /**
     * Returns the remaining conversations from the reply.
     */
    suspend fun deleteDirectConversation(conversationId: String): List<DirectConversation> =
        DirectConversation.list(
            asObj(Json.parse(request("/deletedirectconversation", "POST", mapOf("conversationId" to conversationId))))
                ?.arr("conversations")
        )

    // --- Notifications ----------------------------------------------------
    suspend fun fetchNotifications(): List<NotificationGroup> {
        val obj = asObj(Json.parse(request("/notifications")))
        // The groups come from the myGroups array. A missing array gives an empty list.
        val arr = obj?.arr("myGroups") ?: return emptyList()
        return arr.mapNotNull { if (it.isJsonObject) NotificationGroup.from(it.asJsonObject) else null }
    }

    // --- Platform option lists -------------------------------------------
    suspend fun fetchTagList(path: String): List<String> {
        // path is a full endpoint, as the four wrappers below pass it.
        val el = Json.parse(request(path)) ?: return emptyList()
        return when {
            // Primitive elements become their string form, so a number 5 becomes "5". Objects and
            // nested arrays are skipped.
            el.isJsonArray -> el.asJsonArray.mapNotNull { if (it.isJsonPrimitive) it.asString else null }
            // An object reply is read from the items or tags array.
            el.isJsonObject -> el.asJsonObject.stringList("items", "tags")
            else -> emptyList()
        }
    }

    suspend fun fetchSkills(): List<String> = fetchTagList("/skills")
    suspend fun fetchResources(): List<String> = fetchTagList("/resources")
    suspend fun fetchKnowledge(): List<String> = fetchTagList("/knowledge")
    suspend fun fetchInterests(): List<String> = fetchTagList("/interests")

    // --- Create posts -----------------------------------------------------
    suspend fun createRequest(
        title: String, description: String, skills: List<String>, resources: List<String>,
        knowledge: List<String>, interests: List<String>, notes: String
    ) {
        // Tag lists are sent as csv strings under helpful-prefixed keys. Each create endpoint has
        // its own key names, so bodies are not shared.
        request(
            "/newrequest", "POST",
            mapOf(
                "requestTitle" to title, "description" to description,
                "helpfulSkills" to csv(skills), "helpfulResources" to csv(resources),
                "helpfulKnowledge" to csv(knowledge), "helpfulInterests" to csv(interests),
                "additionalNotes" to notes
            )
        )
    }

    suspend fun createMessageThread(
        title: String, description: String, openingMessage: String, skills: List<String>,
        resources: List<String>, knowledge: List<String>, interests: List<String>
    ) {
        request(
            "/newmessagethread", "POST",
            mapOf(
                "threadTitle" to title, "threadDescription" to description,
                "openingMessage" to openingMessage,
                "helpfulSkills" to csv(skills), "helpfulResources" to csv(resources),
                "helpfulKnowledge" to csv(knowledge), "helpfulInterests" to csv(interests)
            )
        )
    }

    suspend fun createCollaboration(
        title: String, description: String, benefitWho: String, skills: List<String>,
        resources: List<String>, knowledge: List<String>, interests: List<String>
    ) {
        // This endpoint uses capitalised keys, apart from benefitWho.
        request(
            "/newcollaboration", "POST",
            mapOf(
                "Title" to title, "Description" to description, "benefitWho" to benefitWho,
                "Skills" to csv(skills), "Resources" to csv(resources),
                "Knowledge" to csv(knowledge), "Interests" to csv(interests)
            )
        )
    }

    suspend fun createEvent(
        title: String, description: String, location: String, eventTime: String,
        latitude: Double?, longitude: Double?, skills: List<String>, resources: List<String>,
        knowledge: List<String>, interests: List<String>
    ) {
        // Typed Any? so the coordinate strings can be added after the required fields.
        val body = mutableMapOf<String, Any?>(
            "eventTitle" to title, "eventDescription" to description,
            "eventLocation" to location, "eventTime" to eventTime,
            "helpfulSkills" to csv(skills), "helpfulResources" to csv(resources),
            "helpfulKnowledge" to csv(knowledge), "helpfulInterests" to csv(interests)
        )
        // Coordinates are sent only when both are present, so a lone latitude is dropped.
        if (latitude != null && longitude != null) {
            // Locale.US keeps "." as the decimal separator on every device, and the values are
            // sent as strings with 8 decimals. For example, 51.5 becomes "51.50000000".
            body["eventLatitude"] = "%.8f".format(Locale.US, latitude)
            body["eventLongitude"] = "%.8f".format(Locale.US, longitude)
        }
        request("/newevent", "POST", body)
    }

    suspend fun createGiveaway(
        item: String, description: String, location: String, latitude: Double?, longitude: Double?,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>
    ) {
        val body = mutableMapOf<String, Any?>(
            "giveawayItem" to item, "giveawayDescription" to description,
            "giveawayLocation" to location,
            "helpfulSkills" to csv(skills), "helpfulResources" to csv(resources),
            "helpfulKnowledge" to csv(knowledge), "helpfulInterests" to csv(interests)
        )
        // Same rule as createEvent: both coordinates or neither, formatted the same way.
        if (latitude != null && longitude != null) {
            body["giveawayLatitude"] = "%.8f".format(Locale.US, latitude)
            body["giveawayLongitude"] = "%.8f".format(Locale.US, longitude)
        }
        request("/newgiveaway", "POST", body)
    }

    suspend fun createVotingBoard(
        title: String, description: String, options: List<String>, deadline: String,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>
    ) {
        // Options are joined with ", ", the same separator csv uses for tags.
        val body = mutableMapOf<String, Any?>(
            "voteTitle" to title, "voteDescription" to description,
            "voteOptions" to options.joinToString(", "),
            "helpfulSkills" to csv(skills), "helpfulResources" to csv(resources),
            "helpfulKnowledge" to csv(knowledge), "helpfulInterests" to csv(interests)
        )
        // An empty deadline leaves the key out entirely.
        if (deadline.isNotEmpty()) body["voteDeadline"] = deadline
        request("/newvotingboard", "POST", body)
    }

    // --- AI connector suggestions ----------------------------------------
    suspend fun fetchAIPostSuggestions(
        postType: String, title: String, description: String, types: List<String>, amount: Int
    ): AISuggestions {
        // types becomes a JSON array and amount a JSON number. The reply is read once for all four
        // categories.
        val obj = asObj(
            Json.parse(
                request(
                    "/ai/post-connector-suggestions",
                    "POST",
                    mapOf(
                        "postType" to postType, "title" to title, "description" to description,
                        "types" to JSONArray(types), "suggestionAmount" to amount
                    )
                )
            )
        )
        // Each category falls back to an empty list on its own, including when the reply is not an
        // object.
        return AISuggestions(
            skills = obj?.stringList("skills") ?: emptyList(),
            resources = obj?.stringList("resources") ?: emptyList(),
            knowledge = obj?.stringList("knowledge") ?: emptyList(),
            interests = obj?.stringList("interests") ?: emptyList()
        )
    }

    suspend fun deletePost(postId: String, postType: String) {
        request("/deletepost", "POST", mapOf("postId" to postId, "postType" to postType))
    }

    suspend fun updatePost(
        postId: String,
        postType: String,
        title: String,
        description: String,
        eventDate: String? = null,
        eventLocation: String? = null,
        eventLatitude: Double? = null,
        eventLongitude: Double? = null
    ) {
        // Non-null values only, so optional fields appear only when they are present.
        val body = mutableMapOf<String, Any>(
            "postId" to postId,
            "postType" to postType,
            "title" to title,
            "description" to description
        )
        // Blank date and location strings are not sent.
        eventDate?.takeIf { it.isNotBlank() }?.let { body["eventDate"] = it }
        eventLocation?.takeIf { it.isNotBlank() }?.let { body["eventLocation"] = it }
        // Unlike createEvent, each coordinate is added independently and sent as a JSON number,
        // not a formatted string.
        eventLatitude?.let { body["eventLatitude"] = it }
        eventLongitude?.let { body["eventLongitude"] = it }
        request("/updatepost", "POST", body)
    }

    suspend fun fetchAIProfileSuggestions(
        background: String, availability: String, knowledge: String, interests: String,
        counts: Map<String, Int>
    ): AISuggestions {
        // counts becomes a nested object, so mapOf("skills" to 3) is sent as {"skills":3}. The
        // interests text is sent under profileInterests.
        val obj = asObj(
            Json.parse(
                request(
                    "/ai/profile-suggestions",
                    "POST",
                    mapOf(
                        "background" to background, "availability" to availability,
                        "knowledge" to knowledge, "profileInterests" to interests,
                        "suggestionCounts" to JSONObject(counts)
                    )
                )
            )
        )
        return AISuggestions(
            skills = obj?.stringList("skills") ?: emptyList(),
            resources = obj?.stringList("resources") ?: emptyList(),
            knowledge = obj?.stringList("knowledge") ?: emptyList(),
            interests = obj?.stringList("interests") ?: emptyList()
        )
    }

    // --- App update link -------------------------------------------------
    suspend fun fetchAppVersionLink(): String? {
        // The "_" parameter is the current epoch seconds, so calls made in different seconds use
        // different URLs. A non-object reply returns null.
        val obj = asObj(Json.parse(request("/appversionlink", query = mapOf("_" to (System.currentTimeMillis() / 1000).toString())))) ?: return null
        val hasLink = obj.boolVal("hasLink") ?: false
        val url = (obj.str("url"))?.trim()
        return if (hasLink && !url.isNullOrEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) url else null
    }

    suspend fun fetchIsPlatformAdmin(): Boolean {
        // Reads only the isAdmin flag from the settings endpoint. A non-object reply or a missing
        // flag means not an admin.
        val obj = asObj(Json.parse(request("/adminnotificationsettings"))) ?: return false
        return obj.boolVal("isAdmin") ?: false
    }

    suspend fun fetchAdminNotificationSettings(): AdminNotificationSettingsResponse =
        AdminNotificationSettingsResponse.from(asObj(Json.parse(request("/adminnotificationsettings"))))

    /**
     * Sends all five settings fields together and returns the settings parsed from the reply.
     */
    suspend fun updateAdminNotificationSettings(settings: AdminNotificationSettings): AdminNotificationSettingsResponse =
        AdminNotificationSettingsResponse.from(
            asObj(
                Json.parse(
                    request(
                        "/adminnotificationsettings",
                        "POST",
                        mapOf(
                            "newUsers" to settings.newUsers,
                            "contactSubmissions" to settings.contactSubmissions,
                            "profanity" to settings.profanity,
                            "spam" to settings.spam,
                            "reports" to settings.reports
                        )
                    )
                )
            )
        )

    suspend fun fetchAdminNotifications(): List<AdminNotificationItem> {
        val obj = asObj(Json.parse(request("/adminnotifications"))) ?: return emptyList()
        // Only an explicit true passes. A false or missing isAdmin gives an empty list, as does a
        // non-object reply.
        if (obj.boolVal("isAdmin") != true) return emptyList()
        return AdminNotificationItem.list(obj.arr("items"))
    }

    // --- Misc -------------------------------------------------------------
    suspend fun submitContact(name: String, email: String, message: String) {
        request("/contactsubmission", "POST", mapOf("name" to name, "email" to email, "message" to message))
    }

    suspend fun fetchSuggestions(): List<UserSuggestion> {
        val obj = asObj(Json.parse(request("/suggestions")))
        val arr = obj?.arr("suggestions") ?: return emptyList()
        // Non-object entries are skipped, and a missing array gives an empty list.
        return arr.mapNotNull { if (it.isJsonObject) UserSuggestion.from(it.asJsonObject) else null }
    }

    suspend fun submitSuggestion(title: String, message: String, category: String) {
        // The same path as fetchSuggestions, distinguished by POST.
        request("/suggestions", "POST", mapOf("title" to title, "message" to message, "category" to category))
    }

    suspend fun fetchTerms(): String {
        val body = request("/termsofservice")
        // An object with an agreement string yields that text. Any other reply, such as plain text
        // or HTML, is returned as the raw body.
        return asObj(Json.parse(body))?.str("agreement") ?: body
    }

    // --- Helpers ----------------------------------------------------------
    private fun csv(list: List<String>): String = list.joinToString(", ")

    /**
     * Order matters because SimpleDateFormat.parse may stop before the end of the text. With the
     * fractional pattern first, a fractional-second timestamp keeps its milliseconds instead of
     * matching the shorter pattern.
     */
    private val timestampFormats = listOf("yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm:ss", "MMM d, yyyy, h:mm:ss a")

    /**
     * Returns epoch millis, or Long.MIN_VALUE when the string is null, blank or matches no
     * pattern, so unparseable posts sort last in the descending sorts. Each pattern is tried in
     * order with a fresh SimpleDateFormat, because that class is not thread-safe and ApiClient may
     * be called from several coroutines at once.
     */
    fun parseTimestamp(ts: String?): Long {
        // Surrounding whitespace is removed, so " " counts as blank.
        val clean = ts?.trim().orEmpty()
        if (clean.isEmpty()) return Long.MIN_VALUE
        for (pattern in timestampFormats) {
            try {
                // No time zone is set, so timestamps are read in the device's default zone.
                val date = SimpleDateFormat(pattern, Locale.US).parse(clean)
                if (date != null) return date.time
            } catch (_: Exception) {
            }
        }
        // Every pattern failed or returned null.
        return Long.MIN_VALUE
    }
}
