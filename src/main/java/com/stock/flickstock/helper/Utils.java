/*
 * Two static shortcuts: one logs a message at error level, the other shows a short toast in the
 * given context.
 */
package com.stock.flickstock.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Utils {

    public static void PrintErrorLog(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void ShowShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
