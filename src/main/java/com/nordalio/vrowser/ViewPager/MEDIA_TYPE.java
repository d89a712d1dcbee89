package com.nordalio.vrowser.ViewPager;

import com.nordalio.vrowser.Model.MvConfig;

/**
 * Download states of a media page (DataMedia.current_properties) besides 1 (initial) and -2 (not
 * downloaded): those of MvConfig.
 */
public interface MEDIA_TYPE {
    /**
     * Same values as MvConfig's, so either name matches a page's stored state.
     */
    int DOWNLOADED = MvConfig.DOWNLOAD_COMPLETE;
    int DOWNLOADING = MvConfig.DOWNLOAD_UPDATED;
}
