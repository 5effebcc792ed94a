// Stand-in for jp.shts.android.library.TriangleLabelView (TriangleLabelView library, not served):
// a corner triangle with a primary and a secondary text.
package jp.shts.android.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class TriangleLabelView extends View {

    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String primaryText = "";
    private String secondaryText = "";

    public TriangleLabelView(Context context) {
        this(context, null);
    }

    public TriangleLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colors and text sizes are fixed and attrs goes only to View; the library reads texts,
        // colors, sizes and corner from XML attributes.
        trianglePaint.setColor(0xFF1976D2);
        primaryPaint.setColor(Color.WHITE);
        primaryPaint.setTextAlign(Paint.Align.CENTER);
        primaryPaint.setTypeface(Typeface.DEFAULT_BOLD);
        primaryPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        secondaryPaint.setColor(Color.WHITE);
        secondaryPaint.setTextAlign(Paint.Align.CENTER);
        secondaryPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
    }

    public void setPrimaryText(String text) {
        primaryText = text == null ? "" : text;
        invalidate();
    }

    public void setSecondaryText(String text) {
        secondaryText = text == null ? "" : text;
        invalidate();
    }

    public void setTriangleBackgroundColor(int color) {
        trianglePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The triangle fills the top right half of the view; the texts run along its long side.
        path.reset();
        // Always the top right corner in this stub; the library can put the triangle in other
        // corners.
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, trianglePaint);
        float half = (float) Math.sqrt(w * w + h * h) / 2f;
        canvas.save();
        canvas.rotate(45f, w / 2f, h / 2f);
        float secondaryBaseline = h / 2f - half * 0.12f;
        canvas.drawText(secondaryText, w / 2f, secondaryBaseline, secondaryPaint);
        canvas.drawText(primaryText, w / 2f, secondaryBaseline - secondaryPaint.getTextSize() - 2f, primaryPaint);
        canvas.restore();
    }
}
