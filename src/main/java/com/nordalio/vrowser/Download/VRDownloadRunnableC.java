/*
 * Runs one media download on a pool thread and reports every outcome through the task's
 * handleDownloadState as a Message whose what is a state code from MvConfig. It records its thread
 * on the task so the manager can interrupt it, then checks the asset list before any network work:
 * it must hold at least two assets, fit in the free space, and hold exactly two ".acc"/".acf"
 * matches. Each asset is then enqueued as an asynchronous OkHttp call whose DownloadService
 * callback is polled once a second for cancellation, errors and progress. The finally block flags
 * the last callback as canceled, clears the task's thread and clears the interrupt status.
 */
package com.nordalio.vrowser.Download;

import android.os.Message;

import com.nordalio.vrowser.Model.DataAssets;
import com.nordalio.vrowser.Model.DataMedia;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Service.DownloadService;
import com.nordalio.vrowser.Utils.Logging;
import com.nordalio.vrowser.Utils.Utils;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

class VRDownloadRunnableC implements Runnable, MvConfig
{
    // An object that implements the TaskRunnableDownloadMethods interface
    final TaskRunnableDownloadMethods mVRTask;
    /**
     * Gates the per-asset polling loop; set true once work begins and back to false on each early
     * exit.
     */
    private boolean isDownload = false;

    VRDownloadRunnableC(TaskRunnableDownloadMethods downloadTask) {
        mVRTask = downloadTask;
    }


    @Override
    public void run()
    {
        // Created up front so the catch block always has a Message to send, even when the failure
        // happens before any other Message is built.
        Message message = new Message();

        mVRTask.setDownloadThread(Thread.currentThread());
        // Moves the current Thread into the background
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        DownloadService cb = null;
        try {
            // Thread.interrupted() also clears the flag; a cancel posted before the run begins
            // reaches the catch block and is reported as DOWNLOAD_CANCELED.
            if (Thread.interrupted()) {
                Logging.d("interrupted");
                throw new InterruptedException();
            }

            File downloadPath = new File(mVRTask.getMediaData().getPath());

            isDownload = true;
            OkHttpClient client = new OkHttpClient();

            // Downloading start
            Logging.d("Download Start Time: "+ Utils.getCurrentDateString());

            // With fewer than two assets the required pair of ".acc" and ".acf" files cannot be
            // present, so this case fails before the totals are computed.
            if (mVRTask.getMediaData().getDataAssetsList().size() < 2) {
                isDownload = false;
                message = new Message();
                message.what = DOWNLOAD_CONTENTS_NOT_FOUND;
                mVRTask.handleDownloadState(message);
                return;
            }

            Request request;
            long total_length = 0;
            long free_space = mVRTask.getMediaData().getFreeSpace();
            int acc_acf_Count = 0;
            for(DataAssets assets: mVRTask.getMediaData().getDataAssetsList()) {
                // A name containing both ".acc" and ".acf" counts twice. For example, "a.acc",
                // "a.acf" and "v.mp4" give a count of 2 and pass the check below.
                if (assets.getName().contains(".acc"))
                    acc_acf_Count++;

                if (assets.getName().contains(".acf"))
                    acc_acf_Count++;

                total_length += assets.getLength();
            }

            // The comparison is inclusive. Assets of 100, 200 and 700 bytes total 1000, and a free
            // space of exactly 1000 still reports DOWNLOAD_OVERFLOW.
            if (free_space <= total_length) {
                isDownload = false;
                message = new Message();
                message.what = DOWNLOAD_OVERFLOW;
                mVRTask.handleDownloadState(message);
                return;
            }

            if (acc_acf_Count != 2) {
                isDownload = false;
                message = new Message();
                message.what = DOWNLOAD_CONTENTS_NOT_FOUND;
                mVRTask.handleDownloadState(message);
                return;
            }

            /*
             * Downloads each asset from its URL
             */
            for(DataAssets assets: mVRTask.getMediaData().getDataAssetsList())
            {
                request = new Request.Builder().url(assets.getLocation()).build();
                cb = new DownloadService(downloadPath.getPath(), assets.getName());
                client.newCall(request).enqueue(cb);

                while(isDownload)
                {
                    message = new Message();
                    // Polls once a second; an interrupt during sleep throws InterruptedException
                    // straight to the catch block.
                    Thread.sleep(1000);

                    if (Thread.interrupted()) {
                        Logging.d("interrupted");
                        // Marks the callback canceled before throwing, so DownloadService sees the
                        // cancellation through the fields it shares with this loop.
                        cb.isError = true;
                        cb.errorCode = DOWNLOAD_CANCELED;
                        throw new InterruptedException();
                    }

                    // The callback's own errorCode becomes the reported state, and the run ends
                    // without trying the remaining assets.
                    if (cb.isError)
                    {
                        isDownload = false;
                        message.what = cb.errorCode;
                        // Sends the Message back to the Task object
                        mVRTask.handleDownloadState(message);
                        return;
                    }

                    if (cb.totalBytesRead > 0) {
                        StringBuffer sb = new StringBuffer(String.valueOf(cb.progress)).append("%");
                        message.what = DOWNLOAD_UPDATED;
                        message.obj = sb.toString();
                        message.arg1 = cb.progress;
                        // Sends the Message back to the Task object
                        mVRTask.handleDownloadState(message);
                        // Moves on to the next asset while this one is downloading
                        if (cb.isDownloading) {
                            break;
                        }
                    }
                }
            }

            Logging.d("Download Stop Time: "+Utils.getCurrentDateString());

            // Reuses the last progress Message, so arg1 and obj still carry its values alongside
            // DOWNLOAD_COMPLETE.
            message.what = DOWNLOAD_COMPLETE;
            mVRTask.handleDownloadState(message);

        } catch(Exception e) {
        // Logs that an exception occurred.
        message.what = DOWNLOAD_CANCELED;
        mVRTask.handleDownloadState(message);
        Logging.e("Download Exception: %s", e.getMessage());
        } finally {
            if (cb != null ) {
                cb.isError = true;
                cb.errorCode = DOWNLOAD_CANCELED;
            }
            mVRTask.setDownloadThread(null);
            // Clears any leftover interrupt status so the pool thread does not carry it into the
            // next task it runs.
            Thread.interrupted();

            Logging.d("Finish finally!");
            }

    }


    interface TaskRunnableDownloadMethods {

        /**
         * Sets the Thread that this instance is running on
         * @param currentThread the current Thread
         */
        void setDownloadThread(Thread currentThread);

        /**
         * Gets the media data to download
         * @return the media data
         */
        DataMedia getMediaData();

        /**
         * Sends the download state to the Handler in the main thread
         * @param message The message to send to the Handler in the main thread
         */
        void handleDownloadState(Message message);
    }

}
