package com.vt.launcher.ui.component.bottombar

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 主页面 pager 与底部栏之间的选中状态
 *
 * @param pagerState 主页与设置两页的 pager
 * @param scope 执行翻页动画的协程作用域
 */
@Stable
class MainPagerState(
    private val pagerState: PagerState,
    private val scope: CoroutineScope,
) {
    /**
     * The page the bar shows as selected. It is snapshot state, so the bar's selectedIndex lambda
     * is re-read when it changes.
     */
    var selectedPage by mutableIntStateOf(pagerState.currentPage)
        private set

    private var animation: Job? = null

    /**
     * Selects [page] at once and scrolls the pager there. The bar echoes every selection back
     * through onSelected, so a page that is already selected is ignored.
     */
    fun animateToPage(page: Int) {
        if (page == selectedPage) return
        selectedPage = page
        animation?.cancel()
        animation = scope.launch {
            try {
                pagerState.animateScrollToPage(page)
            } finally {
                // A newer animateToPage has replaced this job; it syncs on its own.
                if (animation === coroutineContext[Job]) {
                    animation = null
                    // If a swipe interrupted the scroll, the page it stopped on wins.
                    syncPage()
                }
            }
        }
    }

    /**
     * Makes [selectedPage] follow the pager after a swipe. While animateToPage is scrolling, the
     * pages passed on the way are skipped so the bar does not flicker back.
     */
    fun syncPage() {
        if (animation != null) return
        selectedPage = pagerState.currentPage
    }
}

/**
 * 记住与 [pagerState] 绑定的 [MainPagerState]
 */
@Composable
fun rememberMainPagerState(pagerState: PagerState): MainPagerState {
    val scope = rememberCoroutineScope()
    return remember(pagerState, scope) { MainPagerState(pagerState, scope) }
}
