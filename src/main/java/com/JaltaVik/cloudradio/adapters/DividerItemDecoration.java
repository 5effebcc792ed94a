/*
 * Draws the theme's list divider drawable after each visible child of a RecyclerView and reserves
 * room for it. In vertical mode each divider is a full-width strip under a child; in horizontal
 * mode it is a full-height strip to its right. getItemOffsets adds space of the divider's
 * intrinsic size to every item so the drawing does not overlap the next child. Orientation is
 * checked when set, and any value other than the two constants is rejected.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Index 0 of the TypedArray read in the constructor corresponds to the single attribute listed
     * here.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;

    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // TypedArray must be recycled once read; the drawable has already been taken out, so it
        // stays usable.
        a.recycle();
        setOrientation(orientation);
    }



    public void setOrientation(int orientation) {
        // Any other value, for example 2, throws, so mOrientation only ever holds 0 or 1.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Since only 0 and 1 pass setOrientation, the else branch always means HORIZONTAL_LIST.
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }


    public void drawVertical(Canvas c, RecyclerView parent) {

        int left = parent.getPaddingLeft();
        // The divider spans the parent's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // getChildCount counts only the children currently laid out, so only visible rows get a
        // divider drawn.
        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The strip starts below the child's bottom margin: a child bottom of 200, a margin of
            // 8 and an intrinsic height of 2 give a divider from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;

            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);

        }

    }


    public void drawHorizontal(Canvas c, RecyclerView parent) {

        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Same as the vertical case turned sideways: a child right edge of 300 and a margin of
            // 4 with an intrinsic width of 2 give a divider from x=304 to 306.
            int left = child.getRight() + params.rightMargin;

            int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);

        }

    }


    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

            if (mOrientation == VERTICAL_LIST) {

                // Every item, including the last, gets extra bottom space equal to the divider's
                // height, matching the strip drawn under each child.
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());

            } else {

                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }


    }

}
