/*
 * Builds the navigation graph for the login, scanner and history screens. A successful login sets
 * a saved auth flag and swaps login for scanner on the back stack. Scanner pushes history onto the
 * stack, and history pops back to it.
 */
package com.galtavio.packtrack

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galtavio.packtrack.ui.screens.HistoryScreen
import com.galtavio.packtrack.ui.screens.LoginScreen
import com.galtavio.packtrack.ui.screens.ScannerScreen

@Composable
internal fun AppNav() {
    val navController = rememberNavController()
    // Survives recreation through rememberSaveable, so a restored composition starts at scanner
    // rather than login.
    var isAuthed by rememberSaveable { mutableStateOf(false) }

    NavHost(
        navController = navController,
        startDestination = if (isAuthed) "scanner" else "login"
    ) {
        composable("login") {
            LoginScreen(
                onLoggedIn = {
                    isAuthed = true
                    navController.navigate("scanner") {
                        // Removing login from the stack means Back from scanner leaves the app
                        // instead of returning to login.
                        popUpTo("login") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            )
        }
        composable("scanner") {
            ScannerScreen(onOpenHistory = {
                navController.navigate("history")
            }, onOpenAdmin = {})
        }
        composable("history") {
            HistoryScreen(onBack = { navController.popBackStack() })
        }
    }
}
