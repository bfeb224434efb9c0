/*
 * For each layout snapshot, jumps to the last item when it isn't visible; otherwise it scrolls by
 * the pixels the item still overhangs, so the list stays pinned to its end.
 */
package com.vt.launcher.ui

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

private class LastItemScroller(private val listState: LazyListState) : FlowCollector<LazyListLayoutInfo> {
    override suspend fun emit(value: LazyListLayoutInfo) {
        val lastIndex = value.totalItemsCount - 1
        if (lastIndex < 0) return
        val lastVisible = value.visibleItemsInfo.lastOrNull()
        if (lastVisible == null || lastVisible.index != lastIndex) { listState.scrollToItem(lastIndex); return }
        // Amount by which the last item still extends past the end of the viewport
        val overBy = lastVisible.offset + lastVisible.size + value.afterContentPadding - value.viewportEndOffset
        // Offset 900, size 150, padding 20 and viewport end 1000 give 70 px to scroll; zero or
        // less means the item already fits.
        if (overBy <= 0) return
        listState.scrollBy(overBy.toFloat())
    }
}
