/*
 * Single-method callback through which an Android Message is handed to a listener.
 */
package com.nordalio.vrowser.Listener;

import android.os.Message;

public interface MessageHandler {

    void onMessage(Message paramMessage);
}
