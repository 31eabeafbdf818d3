/*
 * Groups a title, an icon and an intent as one public, mutable record.
 */
package com.dornelio.icalling.india;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {

    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;

}
