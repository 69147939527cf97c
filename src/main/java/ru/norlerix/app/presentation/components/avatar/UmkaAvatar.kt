/*
 * Draws the image for an AvatarType, cropped to a circle and moved according to an AvatarMood.
 * Each of four motion values (bounce, think tilt, talk pulse, celebrate tilt) comes from one
 * shared infinite transition when animate is true and the mood matches. Otherwise it comes from a
 * fixed neutral state. The two tilts are added into one rotation, and every value feeds the
 * modifier chain on the Image. LISTENING, ENCOURAGING and SAD match no branch, so they render
 * still.
 */
package ru.norlerix.app.presentation.components.avatar

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.norlerix.app.presentation.util.ImageResources
import ru.norlerix.shared.AvatarType

/**
 * The caller's modifier comes first in the chain, before the size and motion modifiers.
 */
@Composable
fun UmkaAvatar(
    type: AvatarType,
    mood: AvatarMood = AvatarMood.HAPPY,
    size: Dp,
    animate: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // All four looping animations below run on this one transition.
    val infiniteTransition = rememberInfiniteTransition(label = "avatar")

    // When a mood's animation is inactive, a static state holds the neutral value
    val bounceY by if (animate && (mood == AvatarMood.HAPPY || mood == AvatarMood.CELEBRATING)) {
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = -8f,
            animationSpec = infiniteRepeatable(
                animation = tween(600, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "bounce",
        )
    } else {
        animateFloatAsState(targetValue = 0f, label = "noBounce")
    }

    // Swings between -5 and 5 degrees, 800 ms each way, with the default tween easing.
    val thinkRotation by if (animate && mood == AvatarMood.THINKING) {
        infiniteTransition.animateFloat(
            initialValue = -5f,
            targetValue = 5f,
            animationSpec = infiniteRepeatable(
                animation = tween(800),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "think",
        )
    } else {
        animateFloatAsState(targetValue = 0f, label = "noThink")
    }

    // Grows by up to 5 percent, 300 ms each way, so one grow-and-shrink cycle takes 600 ms.
    val talkScale by if (animate && mood == AvatarMood.TALKING) {
        infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 1.05f,
            animationSpec = infiniteRepeatable(
                animation = tween(300),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "talk",
        )
    } else {
        animateFloatAsState(targetValue = 1f, label = "noTalk")
    }

    val celebrateRotation by if (animate && mood == AvatarMood.CELEBRATING) {
        infiniteTransition.animateFloat(
            initialValue = -8f,
            targetValue = 8f,
            animationSpec = infiniteRepeatable(
                animation = tween(400),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "celebrate",
        )
    } else {
        animateFloatAsState(targetValue = 0f, label = "noCelebrate")
    }

    // Only one mood applies at a time, so at most one term is non-zero: THINKING gives -5 to 5,
    // CELEBRATING gives -8 to 8, and every other mood gives 0.
    val rotation = thinkRotation + celebrateRotation

    // Rotate and scale act when drawing, so they do not change the laid-out size set by size.
    Image(
        painter = painterResource(ImageResources.avatarDrawable(type)),
        contentDescription = type.displayName,
        modifier = modifier
            .size(size)
            .offset(y = bounceY.dp)
            .rotate(rotation)
            .scale(talkScale)
            .clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}
