package com.dornelio.icalling.india;

/**
 * App-wide constants: asset fonts, drawable name prefixes and counts, the app's folder on external
 * storage, and the number of the call in progress.
 */
public class LittlePrincessHelper {

    /**
     * Last dialled or ringing number, set by OutgoingCallInterceptor and IncomingCallActivity.
     */
    public static String OutGoing_No;

    public static final String roboto_font_path = "fonts/Roboto-Regular.ttf";
    public static final String aller_font_path = "fonts/Aller_Rg.ttf";

    // bg_0 is the own-picture cell; bg_1 to bg_15 are the bundled backgrounds.
    public static final String bg_img_prefix = "bg_";
    public static final int total_bg = 15;

    // Themes 1 to 10, each an answer button theme_call_N and an end button theme_end_N.
    public static final String theme_receive_img_prefix = "theme_call_";
    public static final String theme_end_img_prefix = "theme_end_";
    public static final int total_theme = 10;

    public static final String Folder_Name = "CallScreen";
    public static final String camera_cropphoto_name = "camera_photo.jpg";
    public static final String gallery_cropphoto_name = "gallery_photo.jpg";
}
