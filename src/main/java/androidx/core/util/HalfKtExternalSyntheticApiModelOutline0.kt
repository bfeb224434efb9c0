/*
 * Each overload of m hands its arguments unchanged to one platform constructor or cast and returns
 * the result; the overload is chosen only by argument types, and the functions share no state, so
 * call order does not matter.
 */
@file:JvmName("HalfKt\$\$ExternalSyntheticApiModelOutline0")

package androidx.core.util

import android.content.ClipData
import android.graphics.Insets
import android.text.PrecomputedText
import android.text.TextPaint
import android.view.ContentInfo
import android.view.RoundedCorner
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.animation.Interpolator

// Outlined constructor calls and casts for platform APIs, kept apart so callers stay verifiable on older releases.

fun m(paint: TextPaint?): PrecomputedText.Params.Builder {
    return PrecomputedText.Params.Builder(paint)
}

fun m(clip: ClipData?, source: Int): ContentInfo.Builder {
    return ContentInfo.Builder(clip, source)
}

fun m(payload: ContentInfo?): ContentInfo.Builder {
    return ContentInfo.Builder(payload)
}

/**
 * The four Ints reach the constructor in the same order, so swapping any of them at a call site
 * still compiles.
 */
fun m(position: Int, radius: Int, centerX: Int, centerY: Int): RoundedCorner {
    return RoundedCorner(position, radius, centerX, centerY)
}

fun m(): WindowInsets.Builder {
    return WindowInsets.Builder()
}

fun m(insets: WindowInsets?): WindowInsets.Builder {
    return WindowInsets.Builder(insets)
}

fun m(lowerBound: Insets?, upperBound: Insets?): WindowInsetsAnimation.Bounds {
    return WindowInsetsAnimation.Bounds(lowerBound, upperBound)
}

fun m(typeMask: Int, interpolator: Interpolator?, durationMillis: Long): WindowInsetsAnimation {
    return WindowInsetsAnimation(typeMask, interpolator, durationMillis)
}

fun m(value: Any?): java.util.function.Consumer<*>? {
    // A null argument returns null; any non-null value that is not a Consumer throws
    // ClassCastException.
    return value as java.util.function.Consumer<*>?
}

/**
 * The body is empty, so calling this has no effect.
 */
fun m_2() {
}

fun `m$1`() {
}

fun `m$2`() {
}
