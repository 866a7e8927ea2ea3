/*
 * Spaces grid items by giving all four sides of every item half the spacing, so two neighbours
 * together leave the full gap.
 */
package com.dalsatro.touch.wallpaper.girly.background;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts the given spacing, in dp, between the items of a grid. */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private final int halfSpacing;

  public GridSpacingDecoration(Context context, float spacingDp) {
    // Converts dp to pixels, then halves and rounds. For example, 8 dp at xhdpi density 2.0 gives
    // 8 × 2 / 2 = 8 px per side. That makes 16 px between items but only 8 px at the grid's outer
    // edges.
    halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
  }
}
