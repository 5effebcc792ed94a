// Stand-in for com.bvapp.arcmenulibrary.ArcMenu (ArcMenu library, not served): a button that opens its
// child items (each with an optional tooltip label) and calls their listeners.
package com.bvapp.arcmenulibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bvapp.arcmenulibrary.util.Util;
import com.bvapp.arcmenulibrary.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ArcMenu extends LinearLayout {

    private final FloatingActionButton mainButton;
    private final List<LinearLayout> rows = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private OnClickListener menuListener;
    private boolean expanded;
    private boolean tooltip;
    private int toolTipBackColor = Color.WHITE;
    private int toolTipTextColor = Color.BLACK;
    private float toolTipCorner;
    private float toolTipPadding;
    private int childSize;
    private int openDuration = 300;
    private int closeDuration = 300;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        mainButton = new FloatingActionButton(context);
        mainButton.setImageResource(android.R.drawable.ic_input_add);
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            mainButton.setBackgroundColor(accent.data);
        }
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rows.isEmpty()) {
                    setExpanded(!expanded);
                }
                if (menuListener != null) {
                    menuListener.onClick(ArcMenu.this);
                }
            }
        });
        addView(mainButton);
    }

    /** A tap on the menu's own button calls this listener (besides opening the items, if any). */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        menuListener = listener;
    }

    /** Puts the menu's button back to its closed look. */
    public void setDefaultIcon() {
        mainButton.animate().rotation(0f).setDuration(closeDuration).start();
    }

    /** Hides the menu while the list scrolls down and shows it again when it scrolls up. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && getTranslationY() == 0f) {
                    setExpanded(false);
                    animate().translationY(getHeight() + Util.dpToPx(16)).setDuration(closeDuration).start();
                } else if (dy < 0 && getTranslationY() != 0f) {
                    animate().translationY(0f).setDuration(openDuration).start();
                }
            }
        });
    }

    public void showTooltip(boolean show) {
        tooltip = show;
        for (TextView label : labels) {
            label.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setToolTipBackColor(int color) {
        toolTipBackColor = color;
        styleLabels();
    }

    /** Corner radius of the labels, in dp. */
    public void setToolTipCorner(float cornerDp) {
        toolTipCorner = cornerDp;
        styleLabels();
    }

    /** Padding of the labels, in dp. */
    public void setToolTipPadding(float paddingDp) {
        toolTipPadding = paddingDp;
        styleLabels();
    }

    public void setToolTipTextColor(int color) {
        toolTipTextColor = color;
        styleLabels();
    }

    /**
     * Open and close durations in ms. The other four values name the library's own animation kinds;
     * the stand-in always fades the items in and out.
     */
    public void setAnim(int openDuration, int closeDuration, int openKind, int closeKind, int itemOpenKind, int itemCloseKind) {
        this.openDuration = openDuration;
        this.closeDuration = closeDuration;
    }

    /** Size in pixels of the items added after this call. */
    public void setChildSize(int size) {
        childSize = size;
    }

    public void addItem(final View item, String label, final OnClickListener listener) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        row.setVisibility(GONE);
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setVisibility(tooltip ? VISIBLE : GONE);
        labels.add(text);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMarginEnd(Util.dpToPx(8));
        row.addView(text, textParams);
        int size = childSize > 0 ? childSize : LayoutParams.WRAP_CONTENT;
        LayoutParams itemParams = new LayoutParams(size, size);
        // Mini items stand centred over the bigger menu button.
        itemParams.setMarginEnd(Math.max(0, (mainButton.getIntrinsicHeight() - (childSize > 0 ? childSize : 0)) / 2));
        row.addView(item, itemParams);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(false);
                setDefaultIcon();
                if (listener != null) {
                    listener.onClick(item);
                }
            }
        };
        item.setOnClickListener(click);
        text.setOnClickListener(click);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = Util.dpToPx(8);
        rows.add(row);
        addView(row, rows.size() - 1, rowParams);
        styleLabels();
    }

    private void setExpanded(boolean open) {
        if (open == expanded) {
            return;
        }
        expanded = open;
        mainButton.animate().rotation(open ? 45f : 0f).setDuration(open ? openDuration : closeDuration).start();
        for (LinearLayout row : rows) {
            if (open) {
                row.setAlpha(0f);
                row.setVisibility(VISIBLE);
                row.animate().alpha(1f).setDuration(openDuration).start();
            } else {
                row.setVisibility(GONE);
            }
        }
    }

    private void styleLabels() {
        float density = getResources().getDisplayMetrics().density;
        for (TextView label : labels) {
            GradientDrawable back = new GradientDrawable();
            back.setColor(toolTipBackColor);
            back.setCornerRadius(toolTipCorner * density);
            label.setBackground(back);
            label.setTextColor(toolTipTextColor);
            int pad = Math.round(toolTipPadding * density) + Util.dpToPx(4);
            label.setPadding(pad * 2, pad, pad * 2, pad);
        }
    }
}
