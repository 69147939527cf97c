/*
 * Draws the given konfetti parties so they fill the whole area the caller lays it over.
 */
package ru.norlerix.app.presentation.components.gamification

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import nl.dionsegijn.konfetti.compose.KonfettiView
import nl.dionsegijn.konfetti.core.Party

/**
 * Overlay-обёртка над konfetti Party. Накладывается поверх любого контента.
 */
@Composable
fun ConfettiOverlay(
    parties: List<Party>,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied before fillMaxSize, so padding or size limits set there
    // bound the overlay.
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        // A fresh Modifier keeps the caller's modifier off the view, which just fills the box.
        KonfettiView(
            modifier = Modifier.fillMaxSize(),
            parties = parties,
        )
    }
}
