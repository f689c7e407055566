/*
 * Animates the pager forward by one page, for example from page 2 to page 3.
 */
package com.teldavik.vpn.ui.screens

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
