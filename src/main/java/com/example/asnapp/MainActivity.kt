/*
 * Hosts the app's whole Compose UI. On creation it asks for notification permission where the OS
 * needs it, then draws RootView inside a theme built from the AuthViewModel's theme and text-size
 * flows, so that a change to either restyles every screen.
 */
package com.example.asnapp

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxSize
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.ui.theme.ASNAppTheme

class MainActivity : ComponentActivity() {

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS became a runtime permission in Android 13 (API 33), so older versions
        // return without prompting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        ) return
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            1001,
        )
    }

    /**
     * viewModels() returns the same AuthViewModel after configuration changes such as rotation, so
     * login state and display settings outlive a recreated activity.
     */
    private val auth: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestNotificationPermissionIfNeeded()
        enableEdgeToEdge()
        setContent {
            // collectAsState turns each StateFlow into Compose state, and a new value recomposes
            // the theme and all content beneath it.
            val theme by auth.theme.collectAsState()
            val textSize by auth.textSize.collectAsState()
            ASNAppTheme(theme, textSize) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    RootView(auth)
                }
            }
        }
    }
}
