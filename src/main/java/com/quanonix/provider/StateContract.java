/*
 * Column name and content URI shared by the provider's code.
 */
package com.quanonix.provider;

import android.net.Uri;

public class StateContract {

    public static String idColumn = "_id";
    public static final Uri contentUri = Uri.parse("content://com.quanonix.provider/state");

}
