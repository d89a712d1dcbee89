package com.nordalio.vrowser.Service

import android.content.Context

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

/**
 * Records the downloader service's state in the app's "pref" preferences.
 */
fun setServiceState(context: Context, state: MyServiceState) {
    context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("service.state", state.name).apply()
}
