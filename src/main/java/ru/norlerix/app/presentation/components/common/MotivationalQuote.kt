/*
 * Shows one motivational quote per calendar day in a rounded translucent card that fades in half a
 * second after it first appears. The day of year picks an entry from the shared quote list, and a
 * remembered flag set by a launched effect drives AnimatedVisibility.
 */
package ru.norlerix.app.presentation.components.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import java.time.LocalDate
import ru.norlerix.app.presentation.theme.WhiteOverlay15

/**
 * Order matters: each date maps to a position here, so reordering or resizing the list changes
 * which quote a date shows.
 */
private val quotes = listOf(
    "🌟 Каждая ошибка — это шаг к знаниям!",
    "🚀 Ты можешь больше, чем думаешь!",
    "🎯 Маленькие шаги ведут к большим победам!",
    "💡 Любопытство — суперсила умных детей!",
    "🌈 Учиться — значит открывать новый мир!",
    "💪 Упорство — ключ к успеху!",
    "🌻 Не бойся ошибаться — бойся не пробовать!",
    "✨ Сегодня ты станешь чуточку умнее!",
    "📚 Знания — твоё самое ценное сокровище!",
    "🌞 Каждый день — новая возможность учиться!",
    "🧠 Твой мозг — самый мощный компьютер!",
    "🏅 Герои не сдаются после первой неудачи!"
)

@Composable
fun MotivationalQuote(
    modifier: Modifier = Modifier
) {
    // Цитата дня выбирается по номеру дня в году
    val dayOfYear = remember { LocalDate.now().dayOfYear }
    // dayOfYear runs 1..366, so with 12 quotes day 1 gives index 1 and day 365 gives 365 % 12 = 5;
    // both are remembered, so a card still on screen past midnight keeps the previous day's quote.
    val quote = remember { quotes[dayOfYear % quotes.size] }

    var visible by remember { mutableStateOf(false) }
    // Keyed on Unit, this runs once per entry into composition; until it sets the flag, nothing is
    // shown.
    LaunchedEffect(Unit) {
        delay(500)
        visible = true
    }

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn()
    ) {
        Surface(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = WhiteOverlay15
        ) {
            Text(
                text = quote,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontStyle = FontStyle.Italic,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
