/*
 * Renders the sign-in form and hands the credentials to AuthViewModel. It redraws from the view
 * model's isChecking and loginError flows, so the button shows a spinner while a check runs and
 * any error text appears under the fields. Username, password and the create-account toggle live
 * in local remembered state that only this screen owns. When the toggle is set, the form is
 * replaced by CreateAccountScreen, and both of its callbacks clear the toggle to come back here.
 */
package com.example.asnapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.ui.theme.LocalAsnPalette
import com.example.asnapp.ui.theme.dangerColor

@Composable
fun SignInScreen(auth: AuthViewModel) {
    val palette = LocalAsnPalette.current

    // Uses remember rather than rememberSaveable, so typed values last across recompositions only
    // while this composable stays in the composition.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showCreateAccount by remember { mutableStateOf(false) }

    // Collecting these flows as state makes each new value from the view model re-run this
    // function, which is how the spinner and the error text update.
    val isChecking by auth.isChecking.collectAsState()
    val loginError by auth.loginError.collectAsState()
    val uriHandler = LocalUriHandler.current

    // This is an early return after composing CreateAccountScreen. The remember calls above still
    // run on every pass, so the typed username and password are still there when the user comes
    // back.
    if (showCreateAccount) {
        CreateAccountScreen(
            onBack = { showCreateAccount = false },
            onDone = { showCreateAccount = false }
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(56.dp))
        Icon(
            imageVector = Icons.Filled.Eco,
            contentDescription = null,
            modifier = Modifier.size(72.dp),
            tint = palette.accent
        )
        Text(
            "Aloha Service Network",
            color = palette.text,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text("Connect. Serve. Grow.", color = palette.mutedText)

        Spacer(Modifier.height(12.dp))

        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Username") },
            singleLine = true
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions.Default,
            singleLine = true
        )
        // The !! below is needed because loginError is a delegated property, and a delegated
        // property is not smart-cast by this null check.
        if (loginError != null) {
            Text(
                loginError!!,
                color = dangerColor,
                textAlign = TextAlign.Center
            )
        }

        // Example: username "  " is blank, so the button is disabled. With "kai" and "pw" while
        // isChecking is true, it stays disabled, which blocks a second login while one is running.
        val canSubmit = username.isNotBlank() && password.isNotBlank() && !isChecking
        // Only the username is trimmed before login. The password is passed exactly as typed, so
        // its leading and trailing spaces are kept.
        Button(
            onClick = { auth.login(username.trim(), password) },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = canSubmit,
            colors = ButtonDefaults.buttonColors(containerColor = palette.accent)
        ) {
            // The spinner takes the place of the label for as long as isChecking is true. Its 22dp
            // height fits inside the 50dp button.
            if (isChecking) {
                CircularProgressIndicator(modifier = Modifier.height(22.dp), color = Color.White)
            } else {
                Text("Sign In", fontWeight = FontWeight.SemiBold)
            }
        }

        Spacer(Modifier.height(8.dp))
        Text("Don't have an account?", color = palette.mutedText)
        // Setting only the toggle is enough, because the next recomposition takes the early-return
        // branch above.
        TextButton(onClick = { showCreateAccount = true }) {
            Text("Create Account", color = palette.accent, fontWeight = FontWeight.SemiBold)
        }

        // Hands a fixed address to the platform URI handler, which opens it outside the app. Form
        // state is left unchanged.
        TextButton(onClick = { uriHandler.openUri("https://helpers-hub.example/about.html") }) {
            Text("Newest Version Link", color = palette.accent, fontWeight = FontWeight.SemiBold)
        }
        TextButton(onClick = { uriHandler.openUri("https://helpers-hub.example") }) {
            Text("Website Home Page", color = palette.accent, fontWeight = FontWeight.SemiBold)
        }

        Spacer(Modifier.height(24.dp))
    }
}
