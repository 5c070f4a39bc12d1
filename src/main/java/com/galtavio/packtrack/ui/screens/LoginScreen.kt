/*
 * Holds the sign-in form in local Compose state and, on a button press, calls
 * AuthRepository.authenticate on the IO dispatcher, then handles its Result back on Main. The
 * order inside the click matters: busy and error are set first, so the old message disappears and
 * the button disables before the request starts. When the result arrives, busy is reset in both
 * cases; success calls onLoggedIn, and failure stores a message that is drawn under the button.
 * While busy is true the button is disabled and reads "Signing in…".
 */
package com.galtavio.packtrack.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.galtavio.packtrack.util.AuthRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Signs in against the membership portal. onLoggedIn runs only when AuthRepository accepts the
 * user; any refusal shows its message under the button.
 */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    // Coroutines launched from this scope are cancelled when LoginScreen leaves the composition,
    // so a reply that arrives after navigating away is not handled.
    val scope = rememberCoroutineScope()
    // These are plain remember, not rememberSaveable, so the typed text, busy flag and error are
    // lost when the activity is recreated.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // A null value means no message is shown. A non-null value is drawn by the error?.let block at
    // the bottom of the column.
    var error by remember { mutableStateOf<String?>(null) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "Sign in to PackTrack",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onBackground
            )
            Spacer(Modifier.height(16.dp))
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
                singleLine = true,
                visualTransformation = PasswordVisualTransformation()
            )
            Spacer(Modifier.height(16.dp))
            // onClick only starts the work and returns at once. busy = true disables this same
            // button on the next recomposition.
            Button(
                onClick = {
                    busy = true
                    error = null
                    scope.launch(Dispatchers.IO) {
                        // username and password are read here, inside the coroutine, so they hold
                        // the field values at the moment the coroutine runs.
                        val result = AuthRepository.authenticate(username, password)
                        // The portal calls run on IO; the result is handled back on Main.
                        launch(Dispatchers.Main) {
                            // busy is cleared before branching, so both success and failure
                            // re-enable the button.
                            busy = false
                            result
                                .onSuccess { onLoggedIn() }
                                .onFailure { error = it.message ?: "Sign-in failed" }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy
            ) { Text(if (busy) "Signing in…" else "Sign in") }
            // The Spacer sits inside let, so the 12dp gap exists only while there is a message.
            error?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
