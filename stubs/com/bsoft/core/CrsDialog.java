/*
 * Stand-in for the maker's cross-sell dialog. Its list of the maker's other apps is an ad, which is
 * not rebuilt: this is a plain dialog with nothing in it.
 */
package com.bsoft.core;

import android.support.v4.app.DialogFragment;

public class CrsDialog extends DialogFragment {
}
