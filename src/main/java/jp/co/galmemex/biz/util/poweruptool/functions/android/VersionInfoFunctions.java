/*
 * Takes a Context at construction but keeps no state and offers no operations.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

public class VersionInfoFunctions {

    public VersionInfoFunctions(final Context context) {
    }
}
