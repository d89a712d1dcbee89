package com.nordalio.vrowser.Download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordalio.vrowser.Model.DataMedia;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Utils.Logging;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that runs download runnables on a fixed thread pool and forwards their
 * state to each task's Handler.
 */
public class VRManager implements MvConfig
{
    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE_TIME = 1;
    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;

    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();

    // A Thread-safe Object for downloading multiple data
    private final BlockingQueue<Runnable> mDownloadWorkQueue;

    /**
     * Idle VRTask objects kept for reuse by startDownload.
     */
    private final Queue<VRTask> mVRTaskWorkQueue;

    private final ThreadPoolExecutor mDownloadThreadPool;

    // A static object that manages all all download threads
    private static VRManager sInstance = null;

    static {
        // Must be set before the instance is built, because the constructor passes this unit to
        // the pool; swapping these two lines would hand it null.
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        // Creates a single static instance of VRManager
        sInstance = new VRManager();
    }

    // Sets the maximum number of concurrent downloads
    private static final int CORE_POOL_SIZE = 8;
    /**
     * With core equal to maximum and an unbounded work queue, the pool never exceeds 8 threads;
     * further downloads wait in the queue.
     */
    private static final int MAXIMUM_POOL_SIZE = 8;

    /**
     * Constructs the work queues and Threads fow the DownloadDataThreads
     */
    private VRManager()
    {

        // Instantiates the queue of Runnable objects
        mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        mVRTaskWorkQueue = new LinkedBlockingQueue<VRTask>();

        // Creates a thread pool manager
        mDownloadThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDownloadWorkQueue
        );

    }

    /*
     * Recycles a finished task and puts it back into the pool of tasks
     */
    void recycleTask(VRTask task) {

        // Frees up memory in the task
        task.recycle();

        // Puts the task object back in the queue for re-use.
        mVRTaskWorkQueue.offer(task);

    }

    /**
     * Handles state messages for a particular task object
     * @param task A task object
     * @param message A message containing download state information.
     */
    public void handleState(VRTask task, Message message) {
        // Tags the state with the media id so the receiver can tell which download it belongs to;
        // the task itself travels as obj.
        message.arg2 = task.getMediaData().getId();
        /*
         * Passes the state on to the task's message handler.
         */
        task.getMessageHandler().obtainMessage(message.what, message.arg1, message.arg2, task).sendToTarget();
    }

    //Manages the state of the download threads.
    private Handler mHandler =
            new Handler(Looper.getMainLooper())
            {
                /*
                 * handleMessage() defines the operations to perform when
                 * the Handler receives a new Message to process.
                 */
                @Override
                public void handleMessage(Message inputMessage)
                {

                    // Gets the VRTask that relates to this Message.
                    VRTask task = (VRTask) inputMessage.obj;
                    // The task's handler sees the message synchronously, before the task may be
                    // recycled below.
                    inputMessage.arg2 = task.getMediaData().getId();
                    task.getMessageHandler().handleMessage(inputMessage);

                    // The state of the task determines what to do next
                    switch (inputMessage.what)
                    {
                        // States -1 and 4 return the task to the reuse pool; other known states
                        // leave it alone.
                        case DOWNLOAD_FAILED:
                            recycleTask(task);
                            break;
                        case DOWNLOAD_STARTED:
                            break;
                        case DOWNLOAD_COMPLETE:
                            // Download complete
                            break;
                        case DOWNLOAD_UPDATED:
                            // Download progress
                            break;
                        case TASK_COMPLETE:
                            recycleTask(task);
                            break;
                        default:
                            // Otherwise, calls the super method
                            super.handleMessage(inputMessage);
                    }


                }

            };

    /**
     * Cancels all Threads in the ThreadPool
     */
    public static void cancelAll(VRTask[] VRTaskArray)
    {

        // Stores the array length in order to iterate over the array
        int taskArraylen = VRTaskArray.length;

        /*
         * Locks on the singleton to ensure that other processes aren't mutating Threads, then
         * iterates over the array of tasks and interrupts the task's current Thread.
         */
        synchronized(sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                // Null entries are skipped, so a partly filled array is accepted.
                if (VRTaskArray[taskArrayIndex] != null) {

                    // Gets the task's current thread
                    Thread thread = VRTaskArray[taskArrayIndex].getCurrentThread();

                    // if the Thread exists, post an interrupt to it
                    if (null != thread) {
                        thread.interrupt();
                    }

                    // Removing only drops a runnable that is still queued; one already running
                    // stops through the interrupt above.
                    sInstance.mDownloadThreadPool.remove(VRTaskArray[taskArrayIndex].getHTTPDownloadRunnable());
                }
            }
        }
    }

    /**
     * Cancels all Threads in the ThreadPool
     */
    public static void cancelAll()
    {

        /*
         * Creates an array of tasks that's the same size as the task work queue
         */
        Runnable[] runnableArray = sInstance.mDownloadWorkQueue.toArray(new Runnable[0]);
        int taskArraylen = runnableArray.length;
        VRTask[] VRTaskArray = new VRTask[taskArraylen];

        // Populates the array with the task objects of the runnables in the queue
        for (int i = 0; i < taskArraylen; i++)
            VRTaskArray[i] = (VRTask) ((VRDownloadRunnableC) runnableArray[i]).mVRTask;

        /*
         * Locks on the singleton to ensure that other processes aren't mutating Threads, then
         * iterates over the array of tasks and interrupts the task's current Thread.
         */
        synchronized(sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++)
            {

                // Gets the task's current thread
                Thread thread = VRTaskArray[taskArrayIndex].mThreadThis;

                // if the Thread exists, post an interrupt to it
                if (null != thread) {
                    thread.interrupt();
                }
            }
        }
    }

    /**
     * Cancels only when the task's media id equals data's id; a null task is ignored.
     */
    public static void removeDownload( VRTask mHTTPDownloaderTask, DataMedia data) {

        {
            if (mHTTPDownloaderTask != null)
            {
                // Compare the identifiers and cancel the task if they match
                if (mHTTPDownloaderTask.getDataMedia().getId().equals(data.getId()))
                {
                    /*
                     * Gets the Thread running the task, if any. If there's a Thread and it's alive,
                     * try to cancel it.
                     */
                    synchronized (sInstance) {

                        // Get the Thread that the task is running on
                        Thread currentThread = mHTTPDownloaderTask.getCurrentThread();

                        // if the Thread exists, post an interrupt to it
                        if (null != currentThread) {
                            // The interrupt wakes the runnable's one-second sleep, so it reports
                            // -2 and ends.
                            currentThread.interrupt();
                        }
                    }

                    /*
                     * Removes the download Runnable from the ThreadPool. This opens a Thread in the
                     * ThreadPool's work queue, allowing a task in the queue to start.
                     */
                    sInstance.mDownloadThreadPool.remove(mHTTPDownloaderTask.getHTTPDownloadRunnable());

                }
            }
        }
    }

    public static VRManager getInstance() {
        return sInstance;
    }

    public static int getThreadCount() {
        // Counts threads currently running downloads, not queued ones, and the pool only gives an
        // approximate figure.
        return sInstance.mDownloadThreadPool.getActiveCount();
    }

    public static VRTask startDownload(DataMedia data, Handler handler)
    {
        VRTask _mHTTPDownloaderTask = null;

        Logging.d("startDownload.");

        // Reuses a recycled task when one is available.
        _mHTTPDownloaderTask = sInstance.mVRTaskWorkQueue.poll();

        // If the queue is empty, instantiate a new task
        if (_mHTTPDownloaderTask == null)
        {
            _mHTTPDownloaderTask = new VRTask();
        }

        // Initializes the task
        _mHTTPDownloaderTask.setDataMedia(new DataMedia(data));
        _mHTTPDownloaderTask.setMessageHandler(handler);
        _mHTTPDownloaderTask.initializeDownloaderTask(sInstance);

        // Starts at once if fewer than 8 downloads are active; otherwise waits in the work queue.
        sInstance.mDownloadThreadPool.execute(_mHTTPDownloaderTask.getHTTPDownloadRunnable());

        // Returns a task object, either newly-created or one from the task pool
        return _mHTTPDownloaderTask;
    }

}
