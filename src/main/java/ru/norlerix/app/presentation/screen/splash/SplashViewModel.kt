/*
 * Picks the start screen after a fixed pause: a missing token leads to the parent flow, otherwise
 * the loaded children decide, and a failed load logs out and also goes to the parent flow.
 */
package ru.norlerix.app.presentation.screen.splash

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import ru.norlerix.app.data.local.PreferencesManager
import ru.norlerix.app.domain.model.Child
import ru.norlerix.app.domain.repository.AuthRepository

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val prefs: PreferencesManager,
    private val authRepository: AuthRepository
) : ViewModel() {

    suspend fun checkAuthAndNavigate(onChild: (Int) -> Unit, onParent: () -> Unit) {
        delay(1500)

        if (authRepository.getAuthToken().isNullOrBlank()) {
            onParent()
            return
        }

        try {
            val children = authRepository.getChildren()
            if (children.isNotEmpty()) {
                val savedId = prefs.selectedChildId
                // A saved id of 7 with children 3 and 5 finds no match and falls back to child 3;
                // ids of zero or below count as none saved.
                val selected: Child = if (savedId > 0) {
                    children.find { it.id == savedId } ?: children.first()
                } else {
                    children.first()
                }
                // Saving the pick makes a fallback the stored choice for later reads.
                prefs.selectedChildId = selected.id
                onChild(selected.id)
            } else {
                onParent()
            }
        } catch (e: CancellationException) {
            // The splash left the screen while loading: not a failure, the login stays.
            throw e
        } catch (_: Exception) {
            authRepository.clearAuth()
            prefs.selectedChildId = -1
            onParent()
        }
    }
}
