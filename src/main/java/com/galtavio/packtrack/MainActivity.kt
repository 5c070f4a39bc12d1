/*
 * Activity whose only work on creation is to show the navigation graph inside LVPTheme.
 */
package com.galtavio.packtrack

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galtavio.packtrack.ui.theme.LVPTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { LVPTheme { AppNav() } }
    }
}
