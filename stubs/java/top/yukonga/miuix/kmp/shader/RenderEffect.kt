// Stand-in for the shader helpers of the miuix UI library (top.yukonga.miuix.kmp.shader),
// written from this app's call sites only.
package top.yukonga.miuix.kmp.shader

import android.os.Build

/** True where the platform has RenderEffect (API 31+). */
fun isRenderEffectSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
