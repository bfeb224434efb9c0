// Stand-in for the theme part of the miuix UI library (top.yukonga.miuix.kmp.theme), written
// from this app's call sites only: a light and a dark colour scheme, the text styles and the
// composition locals that the components below read.
package top.yukonga.miuix.kmp.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The colours the app and the stand-in components read. */
@Immutable
class Colors(
    val primary: Color,
    val onPrimary: Color,
    val secondaryVariant: Color,
    val onSecondaryVariant: Color,
    val surface: Color,
    val surfaceContainer: Color,
    val onSurface: Color,
    val onSurfaceVariantSummary: Color,
    val onBackground: Color,
)

private val LightColors = Colors(
    primary = Color(0xFF3482FF),
    onPrimary = Color.White,
    secondaryVariant = Color(0xFFE8E8E8),
    onSecondaryVariant = Color(0xFF1C1C1C),
    surface = Color(0xFFF7F7F7),
    surfaceContainer = Color.White,
    onSurface = Color.Black,
    onSurfaceVariantSummary = Color(0xFF8C8C8C),
    onBackground = Color.Black,
)

private val DarkColors = Colors(
    primary = Color(0xFF3482FF),
    onPrimary = Color.White,
    secondaryVariant = Color(0xFF333333),
    onSecondaryVariant = Color(0xFFE6E6E6),
    surface = Color.Black,
    surfaceContainer = Color(0xFF242424),
    onSurface = Color(0xFFF2F2F2),
    onSurfaceVariantSummary = Color(0xFF8A8A8A),
    onBackground = Color(0xFFF2F2F2),
)

enum class ColorSchemeMode { System, Light, Dark }

/** Picks the scheme: Light and Dark are forced, System follows [isDark]. */
class ThemeController(
    val colorSchemeMode: ColorSchemeMode,
    val isDark: Boolean,
) {
    internal val useDark: Boolean
        get() = when (colorSchemeMode) {
            ColorSchemeMode.Light -> false
            ColorSchemeMode.Dark -> true
            ColorSchemeMode.System -> isDark
        }
}

@Immutable
data class TextStyles(
    val main: TextStyle,
    val paragraph: TextStyle,
    val body1: TextStyle,
    val body2: TextStyle,
    val button: TextStyle,
    val footnote1: TextStyle,
    val footnote2: TextStyle,
    val headline1: TextStyle,
    val headline2: TextStyle,
    val subtitle: TextStyle,
    val title1: TextStyle,
    val title2: TextStyle,
    val title3: TextStyle,
    val title4: TextStyle,
)

/** Plain function, since the app builds its styles inside remember {}. */
fun defaultTextStyles(): TextStyles = TextStyles(
    main = TextStyle(fontSize = 17.sp),
    paragraph = TextStyle(fontSize = 17.sp, lineHeight = 24.sp),
    body1 = TextStyle(fontSize = 16.sp),
    body2 = TextStyle(fontSize = 14.sp),
    button = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Medium),
    footnote1 = TextStyle(fontSize = 13.sp),
    footnote2 = TextStyle(fontSize = 11.sp),
    headline1 = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Medium),
    headline2 = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
    subtitle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
    title1 = TextStyle(fontSize = 32.sp),
    title2 = TextStyle(fontSize = 26.sp),
    title3 = TextStyle(fontSize = 20.sp),
    title4 = TextStyle(fontSize = 18.sp),
)

/** Default colour of Text and Icon when they are given none; MiuixTheme sets it to onSurface. */
val LocalContentColor: ProvidableCompositionLocal<Color> = compositionLocalOf { Color.Unspecified }

private val LocalColors = staticCompositionLocalOf { LightColors }
private val LocalTextStyles = staticCompositionLocalOf { defaultTextStyles() }

object MiuixTheme {
    val colorScheme: Colors
        @Composable @ReadOnlyComposable get() = LocalColors.current

    val textStyles: TextStyles
        @Composable @ReadOnlyComposable get() = LocalTextStyles.current
}

@Composable
fun MiuixTheme(
    controller: ThemeController,
    textStyles: TextStyles,
    content: @Composable () -> Unit,
) {
    val colors = if (controller.useDark) DarkColors else LightColors
    CompositionLocalProvider(
        LocalColors provides colors,
        LocalTextStyles provides textStyles,
        LocalContentColor provides colors.onSurface,
        content = content,
    )
}
