/*
 * Marks the application class as the root of Hilt dependency injection.
 */
package ru.norlerix.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class UmkaApplication : Hilt_UmkaApplication()
