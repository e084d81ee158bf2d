/*
 * Sets each row's vertical offsets from its adapter position and the item count.
 */
package com.jalrafen.audiobible.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical spacing: spacingStart before the first row, spacingInBetween between rows and
 * spacingEnd after the last.
 */
class ItemSpacingDecoration(
    private val spacingStart: Int,
    private val spacingInBetween: Int,
    private val spacingEnd: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, is left unchanged.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        outRect.top = if (position == 0) spacingStart else spacingInBetween
        // With three rows, row 0 gets spacingStart above, rows 1 and 2 get spacingInBetween, and
        // row 2 also gets spacingEnd below.
        outRect.bottom = if (position == state.itemCount - 1) spacingEnd else 0
    }
}
