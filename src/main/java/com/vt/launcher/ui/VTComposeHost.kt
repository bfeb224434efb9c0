/*
 * Hosts the launcher's Compose UI inside a plain view hierarchy. createContentView builds a
 * FrameLayout that holds the caller's signal view, kept invisible at 1x1 pixels, under a full-size
 * ComposeView running VTContent. VTContent collects two flows, this object's revision counter and
 * the activity's T3 session state. From them it picks either the verification screen or the
 * launcher, with an optional announcement overlay on top. notifyChanged bumps the revision so the
 * remembered uiState() read is redone, and the system bar colours and density scaling follow the
 * same state on each recomposition.
 */
package com.vt.launcher.ui

import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Density
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.vt.launcher.MainActivity
import com.vt.launcher.t3.T3Document
import com.vt.launcher.t3.T3Gate
import com.vt.launcher.t3.T3State
import com.vt.launcher.ui.theme.VTTheme
import kotlinx.coroutines.flow.MutableStateFlow

object VTComposeHost {
    /**
     * Used only as a change key for the remembered uiState() read in VTContent; its number is
     * never shown.
     */
    private val revision = MutableStateFlow(0L)

    /**
     * Bumps the revision so the composed content re-reads the persisted UI state.
     */
    @JvmStatic
    fun notifyChanged() {
        // A compare-and-set loop means each concurrent caller lands its own increment. For
        // example, if two callers both read 4, one sets 5, and the other fails, rereads 5 and sets
        // 6.
        while (true) {
            val current = revision.value
            if (revision.compareAndSet(current, current + 1)) return
        }
    }

    /**
     * The signal view is added first, so the ComposeView added after it draws on top.
     */
    @JvmStatic
    fun createContentView(activity: MainActivity, signalView: View): View {
        // Let the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        val root = FrameLayout(activity)
        signalView.visibility = View.INVISIBLE
        root.addView(signalView, FrameLayout.LayoutParams(1, 1))
        root.addView(
            ComposeView(activity).apply {
                // The composition is disposed when the view tree's lifecycle is destroyed, not
                // when the view is detached from its window.
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
                setContent { VTContent(activity) }
            },
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        )
        return root
    }

    @Composable
    private fun VTContent(activity: MainActivity) {
        val revisionValue by revision.collectAsState()
        val t3State by activity.uiT3Session().state.collectAsState()
        // A document whose popupContent is empty counts as no popup.
        val popupDocument = t3State.document?.takeIf { it.popupContent.isNotEmpty() }
        // The persisted UI state is re-read only when the activity or the revision changes, not on
        // every recomposition.
        val state = remember(activity, revisionValue) { activity.uiState() }
        val themeMode = state.themeMode
        // An out-of-range stored scale is clamped, so 1.3 becomes 1.1 and 0.5 becomes 0.8.
        val pageScale = state.pageScale.coerceIn(0.8f, 1.1f)
        val verificationActive = t3State.gate == T3Gate.CHECKING
        val baseDensity = LocalDensity.current
        // Only density is multiplied, so both dp and sp sizes shrink or grow by pageScale while
        // the user's font scale is kept. For example, 2.75 × 0.8 gives 2.2.
        val scaledDensity = remember(baseDensity, pageScale) {
            Density(
                density = baseDensity.density * pageScale,
                fontScale = baseDensity.fontScale,
            )
        }
        // A themeMode of 2 forces night, 0 follows the system night flag, and any other value
        // gives day.
        val nightMode =
            themeMode == 2 ||
                (themeMode == 0 &&
                    (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES)

        // While verification is checking, the system bars are opaque and light;
        // otherwise they are transparent and follow the night mode.
        SideEffect {
            activity.window.statusBarColor =
                if (verificationActive) Color.WHITE else Color.TRANSPARENT
            activity.window.navigationBarColor =
                if (verificationActive) {
                    // Light navigation bar icons are only honoured from API 26, so older devices
                    // get a black bar instead of a white one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Color.WHITE
                    else Color.BLACK
                } else Color.TRANSPARENT
            WindowInsetsControllerCompat(activity.window, activity.window.decorView).apply {
                isAppearanceLightStatusBars = verificationActive || !nightMode
                isAppearanceLightNavigationBars = verificationActive || !nightMode
            }
        }

        VTTheme(colorMode = themeMode) {
            CompositionLocalProvider(
                LocalDensity provides if (verificationActive) baseDensity else scaledDensity
            ) {
                when (t3State.gate) {
                    T3Gate.ALLOWED -> {
                        // This is keyed only on the activity, so a dismissal sticks while this
                        // branch stays composed. Leaving ALLOWED and coming back recomputes it
                        // from the current state.
                        val popupVisible = remember(activity) {
                            mutableStateOf(t3State.popup && popupDocument != null)
                        }
                        // Both are needed; if the document later loses its content, the overlay
                        // hides even though popupVisible is still true.
                        val overlayActive = popupVisible.value && popupDocument != null
                        Box(Modifier.fillMaxSize()) {
                            // While the popup is visible, remove the covered
                            // launcher from both accessibility traversal and
                            // keyboard/D-pad focus.
                            val homeScreenMask = if (overlayActive) {
                                Modifier
                                    .clearAndSetSemantics { }
                                    .focusProperties { canFocus = false }
                            } else {
                                Modifier
                            }
                            Box(Modifier.fillMaxSize().then(homeScreenMask)) {
                                VTApp(activity, state)
                            }
                            // Drawn after the launcher box, so it sits above it.
                            popupDocument?.takeIf { overlayActive }?.let { document ->
                                AnnouncementOverlay(
                                    announcement = document,
                                    onAction = {
                                        openExternalDownload(
                                            activity,
                                            document.popupActionUrl
                                        )
                                    },
                                    onDismissRequest = { popupVisible.value = false },
                                )
                            }
                        }
                    }
                    else -> VTVerificationScreen(activity, t3State)
                }
            }
        }
    }
}
