/*
 * Holds one process-wide static flag, speakerOff, which starts as true.
 */
package com.dornelio.icalling.india;

public class Util {
    public static boolean speakerOff = true;
}
