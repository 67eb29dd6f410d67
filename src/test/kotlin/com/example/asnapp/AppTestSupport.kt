package com.example.asnapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppConfigStore
import com.example.asnapp.stub.StubBackend
import java.nio.file.Path
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.rules.ExternalResource

/**
 * Starts the backend stand-in and points the app at it before MainActivity launches (chain it
 * outside the compose rule). The app's singletons outlive a test, so their cookies and the cached
 * config are cleared here.
 */
class BackendRule(private val dataDir: Path? = null) : ExternalResource() {
    /**
     * Set in before(); member() and after() throw if they run before it.
     */
    lateinit var server: StubBackend

    override fun before() {
        server = if (dataDir != null) StubBackend.start(dataDir) else StubBackend.start()
        // Must be set before MainActivity launches, which is why this rule is chained outside the
        // compose rule.
        System.setProperty("asn.backend", server.baseUrl())
        ApiClient.cookieJar.clearAll()
        AppConfigStore.clear()
    }

    /**
     * When chained outside the compose rule, this runs only after the activity has been torn down.
     */
    override fun after() = server.stop()

    /** Another member talking to the stand-in, to arrange what the app under test sees. */
    fun member(username: String, password: String, register: Boolean = false) =
        Member(server.baseUrl(), username, password, register)
}

/** A member's own HTTP session with the stand-in. */
class Member(private val base: String, username: String, password: String, register: Boolean = false) {
    /**
     * Keyed by name only, so a later cookie with the same name replaces the earlier one whatever
     * its domain or path.
     */
    private val cookies = mutableMapOf<String, Cookie>()
    private val client = OkHttpClient.Builder().cookieJar(object : CookieJar {
        // this@Member is needed because the parameter named cookies shadows the field.
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = cookies.forEach { this@Member.cookies[it.name] = it }
        // Every stored cookie goes with every request, whatever the URL or expiry.
        override fun loadForRequest(url: HttpUrl) = cookies.values.toList()
    }).build()

    init {
        if (register) {
            post("/newuserprofile", mapOf(
                "username" to username, "password" to password, "name" to username,
                "email" to "$username@example.com", "ageConfirmed" to true
            ))
        }
        // A refused registration throws from post, so the constructor fails before logging in.
        post("/login", mapOf("username" to username, "password" to password))
    }

    /** Posts a JSON body, in group when given; returns the answer, failing on a refusal. */
    fun post(path: String, body: Map<String, Any?>, group: String? = null): String {
        val request = Request.Builder().url(base + path)
            .post(JSONObject(body).toString().toRequestBody("application/json".toMediaType()))
        // The header is sent only when a group is given.
        group?.let { request.header("Selected-Group", it) }
        client.newCall(request.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            check(response.isSuccessful) { "$path: ${response.code} $text" }
            return text
        }
    }
}

/** How long a test waits for a condition; a loaded machine can take many seconds for a first screen. */
const val WAIT_MILLIS = 30_000L

/**
 * hasText matches the whole text here, not a substring; waitUntil fails the test when the timeout
 * runs out.
 */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, timeoutMillis: Long = WAIT_MILLIS) =
    waitUntil(timeoutMillis) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** Signs in through the sign-in screen and waits for the main tabs. */
fun AndroidComposeTestRule<*, *>.signIn(username: String, password: String) {
    waitForText("Sign In")
    onNodeWithText("Username").performTextInput(username)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign In").performScrollTo().performClick()
    waitForText("Account")
}

/** MainActivity under a compose rule whose effects resume on the main thread (MainThreadTestDispatcher). */
@OptIn(ExperimentalTestApi::class)
fun mainActivityRule() = createAndroidComposeRule<MainActivity>(effectContext = MainThreadTestDispatcher())
