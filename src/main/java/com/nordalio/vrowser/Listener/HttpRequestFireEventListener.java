/*
 * Callback receiving an int result, an untyped payload and the REQUEST_CALLBACK kind it answers.
 */
package com.nordalio.vrowser.Listener;

import com.nordalio.vrowser.Model.MvConfig;

public interface HttpRequestFireEventListener {

    void onCallBackRequest(int ret, Object object, MvConfig.REQUEST_CALLBACK callback);

}
