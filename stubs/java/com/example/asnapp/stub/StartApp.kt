package com.example.asnapp.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.asnapp.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host, not a test: starts the backend stand-in, points the app at it
 * (asn.backend), lets Robolectric create AsnApplication and MainActivity from the manifest, and
 * writes a PNG of the screen. -Dasn.signIn=user:password signs in first, -Dasn.tab=Label opens a tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    private val backend = object : ExternalResource() {
        lateinit var server: StubBackend
        override fun before() {
            server = StubBackend.start()
            System.setProperty("asn.backend", server.baseUrl())
        }
        override fun after() = server.stop()
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun start() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Sign In")).fetchSemanticsNodes().isNotEmpty() }
        System.getProperty("asn.signIn")?.split(":", limit = 2)?.let { (user, password) ->
            compose.onNodeWithText("Username").performTextInput(user)
            compose.onNodeWithText("Password").performTextInput(password)
            compose.onNodeWithText("Sign In").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Account")).fetchSemanticsNodes().isNotEmpty() }
        }
        System.getProperty("asn.tab")?.let { compose.onNodeWithText(it).performClick() }
        // Let the app run for a second with its main looper going, then until nothing is loading
        repeat(10) {
            compose.waitForIdle()
            Thread.sleep(100)
        }
        compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { root.draw(Canvas(bitmap)) }
        val out = File("target/screen.png").absoluteFile
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("App at ${baseUrl()} drawn to $out")
    }

    private fun baseUrl() = backend.server.baseUrl()
}
