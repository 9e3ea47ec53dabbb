/*
 * Static writeData takes a context, tag and message; its body is empty.
 */
package com.drarotro.android.lib.util;

import android.content.Context;

public class Printer
{
    public static void writeData(Context context, String tag, String message) {}
}
