/*
 * Handles download broadcasts: a completed download's id goes into the global finished-files
 * collection, and an intent carrying notification id 0 cancels that notification, cancels all
 * global VR tasks, drops the first task's media from the download queue and refreshes the panel.
 * The two checks run independently on every intent.
 */
package com.nordalio.vrowser.Service

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.nordalio.vrowser.Download.VRManager
import com.nordalio.vrowser.GlobalApplication
import com.nordalio.vrowser.Model.MvConfig
import com.nordalio.vrowser.ViewPager.SlidePagerAdapter

// Broadcast Receiver to receive the finish download status
class DownloadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        // handle intent
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
            // A missing extra gives 0 as the id.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
            GlobalApplication.getFinishedFilesFromNotif()
                .add(id)
        }
        // The default -1 means only an explicit id of 0 reaches the cancel branch.
        val notificationId = intent.getIntExtra("android.intent.extra.NOTIFICATION_ID", -1)
        if (notificationId == 0) {

            // cancel current notification
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)

            // cancel current download workers
            if (GlobalApplication.getVrTasks() != null) {
                VRManager.cancelAll(GlobalApplication.getVrTasks())
                val tasks = GlobalApplication.getVrTasks()
                // Only the first task's media is dequeued, and only when that entry exists and is
                // not null.
                if (tasks.isNotEmpty() && tasks[0] != null) {
                    SlidePagerAdapter.removeDownloadQueue(tasks[0].dataMedia)
                }
            }

            // update panel ui
            SlidePagerAdapter.sendServiceMessage(null, -1, MvConfig.Actions.UPDATE)
        }
    }
}
