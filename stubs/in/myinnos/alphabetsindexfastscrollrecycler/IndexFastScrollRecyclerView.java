// Stand-in for in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView (not served):
// a RecyclerView with an index bar on its right side, read from an adapter that is a SectionIndexer;
// touching a letter scrolls to its section.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private String[] sections = new String[0];

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            readSections();
        }
    };

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // Width, colors and text size are fixed, and attrs goes only to RecyclerView, whereas the
        // library reads its index bar look from its own XML attributes and setters.
        barWidth = 24 * density;
        barPaint.setColor(0x33000000);
        textPaint.setColor(0xFF444444);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        readSections();
    }

    private void readSections() {
        sections = new String[0];
        if (getAdapter() instanceof SectionIndexer) {
            Object[] found = ((SectionIndexer) getAdapter()).getSections();
            sections = new String[found.length];
            for (int i = 0; i < found.length; i++) {
                sections[i] = String.valueOf(found[i]);
            }
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (sections.length == 0) {
            return;
        }
        float left = getWidth() - barWidth;
        canvas.drawRect(left, 0, getWidth(), getHeight(), barPaint);
        float step = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            float baseline = step * i + step / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(sections[i], left + barWidth / 2f, baseline, textPaint);
        }
    }

    private boolean onBar(MotionEvent e) {
        return sections.length > 0 && e.getX() >= getWidth() - barWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return (e.getActionMasked() == MotionEvent.ACTION_DOWN && onBar(e)) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (onBar(e) && (e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_MOVE)) {
            int section = (int) (e.getY() * sections.length / getHeight());
            section = Math.max(0, Math.min(sections.length - 1, section));
            scrollToPosition(((SectionIndexer) getAdapter()).getPositionForSection(section));
            return true;
        }
        return super.onTouchEvent(e);
    }
}
