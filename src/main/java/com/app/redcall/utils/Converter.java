package com.app.redcall.utils;

import android.app.Activity;
import android.content.res.Resources;

/**
 * @class description  The <code>Converter</code> class is use for
 * converting between dp and pixels.
 */

public class Converter {
    // DP - PX CONVERT
    public static int dpToPxConvert(Activity mContext, int dp) {
        Resources r = mContext.getBaseContext().getResources();
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        float px = dp * r.getDisplayMetrics().density +0.5f;
        return (int) px;
    }

    //PX - DP CONVERT
    public static int pxToDpConvert(Activity mContext,int px)
    {
        Resources r=mContext.getBaseContext().getResources();
        // The cast truncates with no rounding. For example, 5 px at density 1.5 gives 3.33, which
        // becomes 3 dp.
        float dp=px/r.getDisplayMetrics().density;
        return (int)dp;
    }
}
