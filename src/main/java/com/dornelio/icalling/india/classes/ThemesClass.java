package com.dornelio.icalling.india.classes;

import android.graphics.Bitmap;

/**
 * One cell of the theme grid: the theme's number and its pictures.
 */
public class ThemesClass {

    public int theme_no;
    public Bitmap theme_bg;
    public Bitmap theme_receive_button;
    public Bitmap theme_end_button;
}
