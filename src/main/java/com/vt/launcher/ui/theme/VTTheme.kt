/*
 * Wraps content in MiuixTheme with a chosen color mode and with a single custom font applied to
 * every text style. One integer colorMode drives two things. It builds the ThemeController here,
 * and VTTheme provides it as LocalColorMode so that isInDarkTheme, called anywhere inside the
 * content, resolves the same way. For modes 0, 1 and 2, 1 forces light, 2 forces dark and 0
 * follows the system.
 */
package com.vt.launcher.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.vt.launcher.R

import top.yukonga.miuix.kmp.theme.ColorSchemeMode
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.theme.TextStyles
import top.yukonga.miuix.kmp.theme.ThemeController
import top.yukonga.miuix.kmp.theme.defaultTextStyles

/**
 * Defaults to 0, so isInDarkTheme called outside any VTTheme follows the system setting.
 */
val LocalColorMode = staticCompositionLocalOf { 0 }

@Composable
fun isInDarkTheme(): Boolean = when (LocalColorMode.current) {
    // Any value other than 1 or 2 falls through to the system setting, matching mode 0.
    1 -> false
    2 -> true
    else -> isSystemInDarkTheme()
}

/** Copy a TextStyle with a custom font */
private fun TextStyle.withFont(font: FontFamily): TextStyle = copy(fontFamily = font)

/** Copy an entire TextStyles set with a custom font, preserving all other properties */
private fun TextStyles.withFont(font: FontFamily): TextStyles = copy(
    main = main.withFont(font),
    paragraph = paragraph.withFont(font),
    body1 = body1.withFont(font),
    body2 = body2.withFont(font),
    button = button.withFont(font),
    footnote1 = footnote1.withFont(font),
    footnote2 = footnote2.withFont(font),
    headline1 = headline1.withFont(font),
    headline2 = headline2.withFont(font),
    subtitle = subtitle.withFont(font),
    title1 = title1.withFont(font),
    title2 = title2.withFont(font),
    title3 = title3.withFont(font),
    title4 = title4.withFont(font),
)

@Composable
fun VTTheme(
    colorMode: Int,
    content: @Composable () -> Unit,
) {
    // Only 2 forces dark and only 0 consults the system, so every other value resolves to light
    // here.
    val isDark = when (colorMode) {
        2 -> true
        0 -> isSystemInDarkTheme()
        else -> false
    }

    // Keyed on isDark as well as colorMode so that, in mode 0, a system dark-mode switch flips
    // isDark from false to true and yields a new controller even though colorMode stays 0.
    val controller = remember(colorMode, isDark) {
        ThemeController(
            colorSchemeMode = when (colorMode) {
                1 -> ColorSchemeMode.Light
                2 -> ColorSchemeMode.Dark
                else -> ColorSchemeMode.System
            },
            isDark = isDark,
        )
    }

    // OPPO Sans font family: Regular
    val oppoFont = remember {
        FontFamily(
            Font(R.font.oppo_sans_regular, FontWeight.Normal),
        )
    }

    // Replace default fonts with OPPO Sans
    val textStyles = remember {
        // Remembered without keys, so the font swap runs once when this enters composition and is
        // not redone when colorMode changes.
        defaultTextStyles().withFont(oppoFont)
    }

    // Provided outside MiuixTheme so the content, and any isInDarkTheme call within it, sees the
    // colorMode passed to this call.
    CompositionLocalProvider(LocalColorMode provides colorMode) {
        MiuixTheme(
            controller = controller,
            textStyles = textStyles,
            content = content,
        )
    }
}
