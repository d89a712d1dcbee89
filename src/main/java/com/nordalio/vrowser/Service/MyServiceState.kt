package com.nordalio.vrowser.Service

/**
 * Service state
 * check service is running
 */
enum class MyServiceState {
    /**
     * downloader service started
     */
    STARTED,

    /**
     * downloader stopped
     */
    STOPPED
}
