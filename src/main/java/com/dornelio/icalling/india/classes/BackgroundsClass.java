package com.dornelio.icalling.india.classes;

import android.graphics.Bitmap;

/**
 * One cell of the background grid: the background's number and its thumbnail.
 */
public class BackgroundsClass {

    public int bg_no;
    public Bitmap bg_thumb;
}
