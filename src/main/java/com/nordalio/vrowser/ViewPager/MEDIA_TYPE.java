package com.nordalio.vrowser.ViewPager;

/**
 * Download states of a media page (DataMedia.current_properties) besides 1 (initial) and -2 (not
 * downloaded); they mirror MvConfig.DOWNLOAD_COMPLETE and DOWNLOAD_UPDATED.
 */
public interface MEDIA_TYPE {
    int DOWNLOADED = 2;
    int DOWNLOADING = 3;
}
