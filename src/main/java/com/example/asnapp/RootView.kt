/*
 * Picks the top-level screen from two AuthViewModel flags and crossfades between them whenever the
 * pick changes. The screens are a splash while the session is being checked, sign-in when logged
 * out and the main scaffold when logged in. The splash draws its icon, title and spinner from the
 * theme palette.
 */
package com.example.asnapp

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.ui.MainScaffold
import com.example.asnapp.ui.SignInScreen
import com.example.asnapp.ui.theme.LocalAsnPalette

@Composable
fun RootView(auth: AuthViewModel) {
    val checking by auth.isChecking.collectAsState()
    val loggedIn by auth.isLoggedIn.collectAsState()
    // A logged-in user goes straight to the main screen, even while checking
    val screen = when {
        // Example: checking=true with loggedIn=false gives 0, the splash. When checking becomes
        // false the value turns to 1, sign-in. loggedIn=true gives 2 whatever checking is.
        loggedIn -> 2
        checking -> 0
        else -> 1
    }
    // The lambda must branch on s, not on screen, because during the fade the outgoing screen is
    // drawn again with its old value.
    Crossfade(targetState = screen, label = "root") { s ->
        when (s) {
            0 -> SplashView()
            1 -> SignInScreen(auth)
            else -> MainScaffold(auth)
        }
    }
}

@Composable
private fun SplashView() {
    // The palette comes from the enclosing ASNAppTheme, so the splash follows the user's chosen
    // theme.
    val palette = LocalAsnPalette.current
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.Eco, null, modifier = Modifier.size(64.dp), tint = palette.accent)
        Spacer(Modifier.height(12.dp))
        Text("Aloha Service Network", color = palette.text, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(16.dp))
        // An indeterminate spinner, shown until checking ends or a login is detected.
        CircularProgressIndicator(color = palette.accent)
    }
}
