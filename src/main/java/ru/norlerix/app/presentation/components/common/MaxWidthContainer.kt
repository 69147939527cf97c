package ru.norlerix.app.presentation.components.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import ru.norlerix.app.presentation.theme.LocalAdaptiveDimens

/**
 * Fills the available space and centres its content in a column at most [maxWidth] wide. On
 * compact windows the cap is Dp.Infinity, so the content takes the whole width.
 */
@Composable
fun MaxWidthContainer(
    modifier: Modifier = Modifier,
    maxWidth: Dp = LocalAdaptiveDimens.current.screenMaxWidth,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // widthIn comes first so that fillMaxSize fills the capped width, not the whole window.
        Box(Modifier.widthIn(max = maxWidth).fillMaxSize()) {
            content()
        }
    }
}
