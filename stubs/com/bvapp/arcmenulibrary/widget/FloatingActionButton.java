// Stand-in for com.bvapp.arcmenulibrary.widget.FloatingActionButton (ArcMenu library, not served):
// a round button of a normal or mini size with an icon.
package com.bvapp.arcmenulibrary.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bvapp.arcmenulibrary.util.Util;

public class FloatingActionButton extends ImageView {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private final GradientDrawable circle = new GradientDrawable();
    private int size = SIZE_NORMAL;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF2196F3);
        setBackground(circle);
        setScaleType(ScaleType.CENTER);
        setClickable(true);
    }

    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    @Override
    public void setBackgroundColor(int color) {
        circle.setColor(color);
    }

    /** The diameter in pixels: 40 dp for mini, 56 dp for normal. */
    public int getIntrinsicHeight() {
        return Util.dpToPx(size == SIZE_MINI ? 40 : 56);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int d = getIntrinsicHeight();
        setMeasuredDimension(resolveSize(d, widthMeasureSpec), resolveSize(d, heightMeasureSpec));
    }
}
