/*
 * Holds one media download: a private copy of its media data, the caller's handler and a
 * VRDownloadRunnableC built once per task. The runnable calls back into it to record its thread
 * and to report states, which are forwarded to the VRManager singleton. The current thread is read
 * and written under the manager's lock, which is the same lock VRManager's cancel methods take.
 */
package com.nordalio.vrowser.Download;

import android.os.Handler;
import android.os.Message;

import com.nordalio.vrowser.Model.DataMedia;

public class VRTask implements VRDownloadRunnableC.TaskRunnableDownloadMethods {

    // Instance variables
    private static VRManager sVRManager;
    // The Thread on which this instance is running
    private Thread mCurrentThread;
    // The media data that this task downloads
    private DataMedia dataMedia;

    Thread mThreadThis;

    private Handler messageHandler;

    private Runnable mDownloadRunnable;

    /**
     * Does nothing, so a recycled task keeps its old fields until startDownload sets new media
     * data and a new handler.
     */
    void recycle() {}

    VRTask()
    {
        // Built once and reused across recycles, so the pool's remove() can find this exact
        // Runnable instance.
        mDownloadRunnable = new VRDownloadRunnableC(this);
        // Static, so every task shares the same manager reference.
        sVRManager = VRManager.getInstance();
    }

    /**
     * Sets the VRManager instance.
     *
     * @param downloadManager
     */
    void initializeDownloaderTask(VRManager downloadManager)
    {
        sVRManager = downloadManager;
    }


    void handleState(Message message) {
        sVRManager.handleState(this, message);
    }

    // Gets the download Runnable for this instance
    Runnable getHTTPDownloadRunnable() {
        return mDownloadRunnable;
    }

    public Thread getCurrentThread()
    {
        synchronized (sVRManager)
        {
            return mCurrentThread;
        }
    }

    public void setCurrentThread(Thread thread)
    {
        synchronized (sVRManager)
        {
            mCurrentThread = thread;
        }
    }

    public DataMedia getDataMedia()
    {
        return dataMedia;
    }

    public void setDataMedia(DataMedia dataMedia)
    {
        this.dataMedia = dataMedia;
    }

    public Handler getMessageHandler()
    {
        return messageHandler;
    }

    public void setMessageHandler(Handler handler)
    {
        messageHandler = handler;
    }

    @Override
    public void setDownloadThread(Thread currentThread)
    {
        setCurrentThread(currentThread);
    }

    @Override
    public void handleDownloadState(Message message)
    {
        handleState(message);
    }

    @Override
    public DataMedia getMediaData()
    {
        return dataMedia;
    }

}
