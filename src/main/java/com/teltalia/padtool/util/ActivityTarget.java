/*
 * A plain holder with two package-visible fields and no methods; the dialog code sets and reads
 * them.
 */
package com.teltalia.padtool.util;

import android.content.Context;

/**
 * The host of a message dialog: its activity and the action DismissClickListener runs, after
 * closing the dialog, on the activity's UI thread.
 */
final class ActivityTarget {
    Context context;
    Runnable dismissAction;
}
