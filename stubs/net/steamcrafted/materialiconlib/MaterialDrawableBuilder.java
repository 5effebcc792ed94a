// Stand-in for net.steamcrafted.materialiconlib.MaterialDrawableBuilder (MaterialDesignIcons library, not
// served): builds a named icon as a plain placeholder shape (play: a triangle, pause: two bars, alarm: a clock).
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialDrawableBuilder {

    /**
     * Only three icons exist here, while the library's enum names its whole icon set.
     */
    public enum IconValue { PLAY, PAUSE, ALARM }

    private final Context context;
    private IconValue icon;
    private int color = Color.BLACK;
    private int sizeDp = 24;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /** The size of an action bar icon, 24 dp. */
    public MaterialDrawableBuilder setToActionbarSize() {
        sizeDp = 24;
        return this;
    }

    public Drawable build() {
        return new IconDrawable(icon, color, Math.round(sizeDp * context.getResources().getDisplayMetrics().density));
    }

    private static final class IconDrawable extends Drawable {
        private final IconValue icon;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        IconDrawable(IconValue icon, int color, int size) {
            this.icon = icon;
            this.size = size;
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float s = Math.min(b.width(), b.height());
            float l = b.exactCenterX() - s / 2f, t = b.exactCenterY() - s / 2f;
            paint.setStyle(Paint.Style.FILL);
            // Shapes are drawn by hand here, where the library draws glyphs from its icon font; a
            // null icon gets a filled circle.
            if (icon == IconValue.PLAY) {
                path.reset();
                path.moveTo(l + s * 0.3f, t + s * 0.2f);
                path.lineTo(l + s * 0.8f, t + s * 0.5f);
                path.lineTo(l + s * 0.3f, t + s * 0.8f);
                path.close();
                canvas.drawPath(path, paint);
            } else if (icon == IconValue.PAUSE) {
                canvas.drawRect(l + s * 0.25f, t + s * 0.2f, l + s * 0.42f, t + s * 0.8f, paint);
                canvas.drawRect(l + s * 0.58f, t + s * 0.2f, l + s * 0.75f, t + s * 0.8f, paint);
            } else if (icon == IconValue.ALARM) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(s * 0.08f);
                canvas.drawCircle(l + s / 2f, t + s * 0.54f, s * 0.34f, paint);
                canvas.drawLine(l + s / 2f, t + s * 0.54f, l + s / 2f, t + s * 0.34f, paint);
                canvas.drawLine(l + s / 2f, t + s * 0.54f, l + s * 0.64f, t + s * 0.62f, paint);
            } else {
                canvas.drawCircle(l + s / 2f, t + s / 2f, s * 0.3f, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
