/*
 * Single-method callback that reports a finish event with a boolean flag.
 */
package com.nordalio.vrowser.Listener;

public interface FinishClickEventListener {

    void onFinishEvent(boolean isFinish);

}
