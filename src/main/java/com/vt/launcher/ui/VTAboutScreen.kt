/*
 * Shows an About page with the app icon, the name "VICTORIOUS" and the installed version, centered
 * under a top bar whose only control is a back button that calls onBack. When a blur backdrop is
 * available, the content Box records itself into that backdrop and the top bar is drawn
 * transparent over it. Without a backdrop, the bar uses the opaque surface color instead.
 */
package com.vt.launcher.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.add
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vt.launcher.MainActivity
import com.vt.launcher.R
import com.vt.launcher.ui.util.BlurredBar
import com.vt.launcher.ui.util.rememberBlurBackdrop
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Back
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun VTAboutScreen(
    activity: MainActivity,
    uiState: VTUiState,
    onBack: () -> Unit,
) {
    val scheme = MiuixTheme.colorScheme
    val scrollBehavior = MiuixScrollBehavior()
    // The backdrop can be null, and every blur-related choice below keys off that null check
    // alone.
    val backdrop = rememberBlurBackdrop(uiState.enableBlur)
    // With a backdrop the bar must be transparent, or an opaque fill would hide the blurred
    // content behind it.
    val topBarColor = if (backdrop != null) Color.Transparent else scheme.surface
    // Keyed on activity, so the version name is looked up once and reused across recompositions
    // until the activity instance changes.
    val versionText = remember(activity) { appVersionName(activity) }

    Scaffold(
        topBar = {
            BlurredBar(backdrop) {
                // The title is empty, so the bar only carries the back button; the app name
                // appears in the page body instead.
                TopAppBar(
                    title = "",
                    color = topBarColor,
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            val layoutDirection = LocalLayoutDirection.current
                            // Mirror the back arrow for right-to-left layouts.
                            val backIconModifier = remember(layoutDirection) {
                                // A horizontal scale of -1 flips the icon about its center, so it
                                // points right in right-to-left layouts; in left-to-right layouts
                                // the layer leaves it unchanged.
                                Modifier.graphicsLayer {
                                    if (layoutDirection == LayoutDirection.Rtl) {
                                        scaleX = -1f
                                    }
                                }
                            }
                            Icon(
                                imageVector = MiuixIcons.Back,
                                contentDescription = "返回",
                                modifier = backIconModifier,
                                tint = scheme.onBackground,
                            )
                        }
                    },
                    scrollBehavior = scrollBehavior,
                )
            }
        },
        popupHost = { },
        contentWindowInsets = WindowInsets.systemBars
            .add(WindowInsets.displayCutout)
            .only(WindowInsetsSides.Horizontal),
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (backdrop != null) {
                        // 保留 backdrop 给 TopAppBar 玻璃效果用
                        Modifier.layerBackdrop(backdrop)
                    } else {
                        // With no backdrop, the modifier chain passes through unchanged and
                        // nothing is recorded for blur.
                        Modifier
                    }
                )
                .padding(padding),
            contentAlignment = Alignment.TopCenter
        ) {
            // The fixed 112 dp top offset sets where the icon block starts below the top of the
            // padded Box.
            Column(
                modifier = Modifier.padding(top = 112.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Clipping comes after size, so the 30 dp rounded corners apply to the 128 dp
                // square.
                Image(
                    painter = painterResource(id = R.mipmap.ic_launcher),
                    contentDescription = "VT 应用图标",
                    modifier = Modifier
                        .size(128.dp)
                        .clip(RoundedCornerShape(30.dp)),
                )
                Text(
                    text = "VICTORIOUS",
                    modifier = Modifier.padding(top = 24.dp),
                    color = scheme.onSurface,
                    fontSize = 35.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The looked-up version name is shown with a leading "v".
                Text(
                    text = "v$versionText",
                    modifier = Modifier.padding(top = 6.dp),
                    color = scheme.onSurfaceVariantSummary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                )
            }
        }
    }

}
