/*
 * Callback for an item click, passing a PAGE_DIRECTION, a position and a boolean flag.
 */
package com.nordalio.vrowser.Listener;

import com.nordalio.vrowser.Model.MvConfig;

public interface DataClickEventListener {

    void onClickEvent(MvConfig.PAGE_DIRECTION fragmentDirection, int position, boolean isExist);

}
