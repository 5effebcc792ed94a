// Stand-in for net.steamcrafted.materialiconlib.MaterialIconView (MaterialDesignIcons library, not served):
// an image view that shows a plain placeholder icon until the app sets its own drawable.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context) {
        this(context, null);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getDrawable() == null) {
            setImageDrawable(MaterialDrawableBuilder.with(context).setToActionbarSize().build());
        }
    }
}
