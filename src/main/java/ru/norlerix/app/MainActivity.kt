/*
 * Sets up the app's single Compose UI: the activity draws edge to edge, computes the window size
 * class and provides it through LocalWindowSizeClass, so that UmkaTheme and every screen under
 * UmkaNavHost can read it without having it passed down.
 */
package ru.norlerix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.CompositionLocalProvider
import dagger.hilt.android.AndroidEntryPoint
import ru.norlerix.app.presentation.navigation.UmkaNavHost
import ru.norlerix.app.presentation.theme.LocalWindowSizeClass
import ru.norlerix.app.presentation.theme.UmkaTheme

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the content lays out behind the system bars from its first
        // frame.
        enableEdgeToEdge()
        setContent {
            // Computed inside the composition so that it updates when the window is resized or
            // rotated.
            val windowSizeClass = calculateWindowSizeClass(this)
            CompositionLocalProvider(LocalWindowSizeClass provides windowSizeClass) {
                UmkaTheme { UmkaNavHost() }
            }
        }
    }
}
