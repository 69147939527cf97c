/*
 * Shows the app's splash: it starts the view model's auth check at once and, in parallel, plays a
 * staged entrance animation of an avatar, a title and a subtitle above three pulsing loading dots.
 * The view model chooses the destination through one of the two callbacks, and nothing in the
 * animation delays or gates that choice. Each entrance element pairs a remembered target value
 * with an animateFloatAsState that follows it, so a single launched coroutine can sequence the
 * whole reveal.
 */
package ru.norlerix.app.presentation.screen.splash

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.delay
import ru.norlerix.app.presentation.components.avatar.AvatarMood
import ru.norlerix.app.presentation.components.avatar.UmkaAvatar
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.Gradients
import ru.norlerix.shared.AvatarType

/**
 * The Int passed to onNavigateToHome comes from the view model; this screen only forwards both
 * callbacks.
 */
@Composable
fun SplashScreen(
    onNavigateToHome: (Int) -> Unit,
    onNavigateToParentLogin: () -> Unit,
    viewModel: SplashViewModel = hiltViewModel(),
) {
    // A Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.checkAuthAndNavigate(onNavigateToHome, onNavigateToParentLogin)
    }

    // Targets start at 0 so the first frame draws the avatar at zero scale and both texts
    // invisible; raising a target afterwards is what starts each animation.
    var avatarScale by remember { mutableFloatStateOf(0f) }
    var titleAlpha by remember { mutableFloatStateOf(0f) }
    var subtitleAlpha by remember { mutableFloatStateOf(0f) }

    // Staggered reveal: the avatar starts at 0 ms, the title at 300 ms and the subtitle at 500 ms.
    // With 400 ms fades, the subtitle is fully opaque at about 900 ms.
    LaunchedEffect(Unit) {
        avatarScale = 1f
        delay(300)
        titleAlpha = 1f
        delay(200)
        subtitleAlpha = 1f
    }

    // A damping ratio below 1 lets the spring overshoot past scale 1 and settle back, giving the
    // avatar a bounce.
    val avatarAnimScale by animateFloatAsState(
        targetValue = avatarScale,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 300f),
        label = "avatarScale",
    )

    val titleAnimAlpha by animateFloatAsState(
        targetValue = titleAlpha,
        animationSpec = tween(durationMillis = 400),
        label = "titleAlpha",
    )

    val subtitleAnimAlpha by animateFloatAsState(
        targetValue = subtitleAlpha,
        animationSpec = tween(durationMillis = 400),
        label = "subtitleAlpha",
    )

    // Loading dots animation
    val infiniteTransition = rememberInfiniteTransition(label = "dots")

    // The gradient fills the whole screen and the content column is centred in it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Gradients.homeBackground),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Scaling happens at draw time and leaves the measured size unchanged, so the texts
            // below keep their place while the avatar grows.
            UmkaAvatar(
                type = AvatarType.BEAR,
                mood = AvatarMood.HAPPY,
                size = Dimens.avatarSizeLarge,
                modifier = Modifier.scale(avatarAnimScale),
            )

            Spacer(Modifier.height(20.dp))

            // The alpha modifier fades the text in without removing it from layout, so the
            // column's height stays fixed.
            Text(
                text = "Сократ",
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.alpha(titleAnimAlpha),
            )

            Spacer(Modifier.height(4.dp))

            Text(
                text = "Твой AI-репетитор",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                modifier = Modifier.alpha(subtitleAnimAlpha),
            )

            Spacer(Modifier.height(32.dp))

            // Loading indicator - fading dots
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // All three dots share one infinite transition. Each one swings between 0.3 and 1
                // alpha over 500 ms and reverses direction. The start delay of index × 200 ms (0,
                // 200 and 400 ms) makes the pulse run along the row.
                repeat(3) { index ->
                    val dotAlpha by infiniteTransition.animateFloat(
                        initialValue = 0.3f,
                        targetValue = 1f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(
                                durationMillis = 500,
                                delayMillis = index * 200,
                            ),
                            repeatMode = RepeatMode.Reverse,
                        ),
                        label = "dot$index",
                    )

                    // Alpha comes before background in the modifier chain, so the coloured fill
                    // itself fades with dotAlpha.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .alpha(dotAlpha)
                            .background(
                                color = MaterialTheme.colorScheme.primary,
                                shape = MaterialTheme.shapes.small,
                            ),
                    )
                }
            }
        }
    }
}
