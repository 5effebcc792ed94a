/*
 * Draws a link span without its underline: URLSpan first applies its usual link styling, then the
 * underline is switched off.
 */
package com.JaltaVik.cloudradio.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
