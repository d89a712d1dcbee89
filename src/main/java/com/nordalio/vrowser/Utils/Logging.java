/*
 * Writes to android.util.Log under the tag VROWSER, but only for errors: the debug, info and
 * verbose methods have empty bodies and discard their messages.
 */
package com.nordalio.vrowser.Utils;

import android.util.Log;

import com.nordalio.vrowser.Model.MvConfig;

public class Logging implements MvConfig {

    public static void e(String message){
        Log.e("VROWSER", message);
    }
    public static void e(String message, Object... args){
        // The message is a String.format pattern, so a literal percent sign in it must be written
        // as %%.
        Log.e("VROWSER", String.format(message, args));
    }
    public static void d(String message){
    }
    public static void d(String message, Object... args){
    }
    public static void i(String message){
    }
    public static void i(String message, Object... args){
    }
    public static void v(String message){
    }
    public static void v(String message, Object... args){
    }
}
