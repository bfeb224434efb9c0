/*
 * Fades the dots out over 120 ms while fading the answer in over 200 ms, with both launched
 * concurrently in the receiver scope.
 */
package com.vt.launcher.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.startReplyAnimations(
    dotsAlpha: Animatable<Float, AnimationVector1D>,
    answerAlpha: Animatable<Float, AnimationVector1D>
): Job {
    launch { dotsAlpha.animateTo(0f, animationSpec = tween(120)) }
    // Only this job is returned, so cancelling it leaves the dots fade running.
    return launch { answerAlpha.animateTo(1f, animationSpec = tween(200, easing = FastOutSlowInEasing)) }
}
