/*
 * Presents the daily-limit paywall as an AlertDialog. Back press, an outside tap and Закрыть all
 * call onDismiss, while the confirm button calls only onViewPlans and leaves closing the dialog to
 * the caller.
 */
package ru.norlerix.app.presentation.components.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.TextMain

/**
 * Shown when the free lessons for the day are used up.
 */
@Composable
fun PaywallDialog(
    onDismiss: () -> Unit,
    onViewPlans: () -> Unit
) {
    // Container and text colours come from the app theme rather than Material defaults, so the
    // dialog matches the dark screens.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Бесплатные уроки закончились") },
        text = {
            Text("На сегодня бесплатные занятия закончились. Приходи завтра или попроси родителей оформить подписку, чтобы заниматься без ограничений.")
        },
        confirmButton = {
            TextButton(onClick = onViewPlans) {
                Text("Посмотреть тарифы")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Закрыть")
            }
        },
        containerColor = SpaceDark3,
        titleContentColor = TextMain,
        textContentColor = TextMain
    )
}
