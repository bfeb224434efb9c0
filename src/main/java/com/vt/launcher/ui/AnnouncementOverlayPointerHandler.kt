package com.vt.launcher.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes every pointer event so touches don't reach the content below the overlay.
internal object AnnouncementOverlayPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                // The loop never exits itself; it ends only when the pointer-input coroutine is
                // cancelled.
                awaitPointerEvent().changes.forEach { it.consume() }
            }
        }
    }
}
