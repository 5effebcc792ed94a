// Stand-in for com.bvapp.arcmenulibrary.util.Util (ArcMenu library, not served): the unit helper the app calls.
package com.bvapp.arcmenulibrary.util;

import android.content.res.Resources;

public class Util {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
