/*
 * Keeps the app awake and in the foreground while downloads run, and shows their progress in one
 * notification. onCreate creates the notification channel, builds a non-clearable notification
 * with an open-app tap and a cancel broadcast action, and enters the foreground before any command
 * is handled. onStartCommand reads an action name from MvConfig.Actions plus media extras and
 * sends it to start, stop or a progress update. Start clears the global stop flag, takes a partial
 * wake lock once, and runs a one-minute loop while isServiceStarted stays true. Stop and onDestroy
 * clear that flag, release the lock and drop the notification. Bound clients in the same process
 * reach the instance through WakeLocalBinder.
 */
package com.nordalio.vrowser.Service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager

import androidx.core.app.NotificationCompat

import com.nordalio.vrowser.ActivityMain
import com.nordalio.vrowser.Download.VRManager
import com.nordalio.vrowser.GlobalApplication
import com.nordalio.vrowser.Model.DataMedia
import com.nordalio.vrowser.Model.MvConfig
import com.nordalio.vrowser.R
import com.nordalio.vrowser.Utils.Logging

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WakeForegroundService : Service() {
    //통지 채널 ID
    private val CHANNEL_ID = "ForegroundServiceChannel"
    //통지 ID
    private val NOTIFICATION_ID = 1
    private var manager: NotificationManager? = null
    private var mBuilder: NotificationCompat.Builder? = null
    private var notification: Notification? = null
    /**
     * Read by the loop in startService on an IO thread. It is set true only in startService and
     * false in stopService and onDestroy, which is what ends that loop.
     */
    var isServiceStarted = false
    /**
     * Holds the id of the last media item that reached updateNotificationProgress.
     */
    private var dataMediaId:Int = -1

    private var wakeLock: PowerManager.WakeLock? = null

    //서비스가 실행중,다시실행됨
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // After the system kills and recreates the service because of START_STICKY, it calls this
        // with a null intent. Then nothing is dispatched and the notification from onCreate stays.
        if (intent == null) {
            Logging.e("with a null intent. It has been probably restarted by the system.");
        } else {

            val action = intent?.action

            try {
                // Missing extras fall back to defaults: an UPDATE intent without "vrowser.p4"
                // gives progress -1, so updateNotificationProgress removes the notification
                // instead of drawing 0%.
                val dataMediaId =  intent.getIntExtra("vrowser.p1", -1)
                val dataMediaTitle =  intent.getStringExtra("vrowser.p2")
                val dataMediaStartThread =  intent.getBooleanExtra("vrowser.p3", false)
                val dataMediaProgress =  intent.getIntExtra("vrowser.p4", -1)

                val dataMedia = DataMedia().apply {
                    id = dataMediaId
                    title = dataMediaTitle
                    isStartThread = dataMediaStartThread
                }

                // The sender must set the intent action to the enum's name, such as
                // MvConfig.Actions.START.name. A null or unknown action is only logged.
                when (action) {
                    MvConfig.Actions.START.name -> startService()
                    MvConfig.Actions.STOP.name -> stopService()
                    MvConfig.Actions.UPDATE.name -> updateNotificationProgress(dataMedia, dataMediaProgress)
                    else -> Logging.e("This should never happen. No action in the received intent")
                }
            } catch (e: Exception) {
                e.stackTrace
            }
        }

        return START_STICKY
    }

    //서비스 생성시 동작, 통지 채널 생성
    override fun onCreate() {
        super.onCreate()
        Logging.d("The service has been created".uppercase(Locale.getDefault()))

        // This must run before the builder below uses CHANNEL_ID, and it also assigns manager,
        // which every later cancel and notify call uses.
        createNotificationChannel()

        //타깃 액티비티를 기동하게 하는 대기 취소
        val activityIntent = Intent(this, ActivityMain::class.java)
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val holdingActivityIntent = PendingIntent.getActivity(this, 0,
            activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)


        //통지를 눌렀을 때만 동작
        val cancelIntent = Intent(this, DownloadReceiver::class.java).apply {
            action = "CANCEL"
            putExtra("android.intent.extra.NOTIFICATION_ID", 0) // id 값을 넣어주어야 한다.
        }
        // The cancel button sends a broadcast with action "CANCEL" to DownloadReceiver rather than
        // stopping the service directly.
        val cancelPendingIntent = PendingIntent.getBroadcast(this, 0,
            cancelIntent, 0)

        //통지 생성과 표시

        mBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)

        // The builder is kept in mBuilder, so later progress updates keep this icon, priority, tap
        // intent and cancel action.
        notification = mBuilder!!.setContentTitle("Download Service")
            .setContentText("MMMVP Download Service")
            .setShowWhen(false)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(holdingActivityIntent) // 옵션
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVibrate(longArrayOf(100L, 200L, 300L))
            .addAction(
                R.drawable.ic_btn_close,
                "cancel",
                cancelPendingIntent
            )
            .build()

        // Assigning FLAG_NO_CLEAR keeps the notification from being swiped or cleared away while
        // the service runs.
        notification?.flags = Notification.FLAG_NO_CLEAR
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        manager?.cancelAll()
        // A destroy without a STOP before it ends the loop and frees the wake lock as well.
        isServiceStarted = false
        if (wakeLock?.isHeld == true) wakeLock?.release()
        // Pending VR tasks are cancelled only when GlobalApplication returns a non-null task
        // collection.
        GlobalApplication.getVrTasks()?.let { VRManager.cancelAll(it) }
        removeProgressNotification()
    }

    private fun startService() {
        // The stop flag is reset before the early return, so a repeated START still clears it.
        GlobalApplication.setStop(false)

        // A second START takes no second wake lock and starts no second loop.
        if (isServiceStarted) return

        Logging.d("Starting the foreground service task")

        isServiceStarted = true
        setServiceState(this, MyServiceState.STARTED)
        val powerManager =
            getSystemService(Context.POWER_SERVICE) as PowerManager
        // The lock is taken with no timeout, so the CPU stays running until stopService or
        // onDestroy releases it.
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "WakeForegroundService::lock").apply {
                acquire()
            }

        // GlobalScope is not tied to the service, and the flag is checked once per pass, so the
        // loop can outlive a stop by up to 60,000 ms. Each tick launches a child coroutine, so
        // dozeZoneServer never delays the next tick.
        GlobalScope.launch(Dispatchers.IO) {
            while (isServiceStarted) {
                launch(Dispatchers.IO) {
                    dozeZoneServer()
                }
                delay(60 * 1000)
            }
        }
    }


    fun stopService() {
        Logging.d("Stopping the foreground service")
        try {
            GlobalApplication.setStop(true)

            if(wakeLock?.isHeld == true) {
                wakeLock?.release()
            }

            // stopSelf leads to onDestroy, which repeats the cleanup; the isHeld check there keeps
            // the lock from being released twice.
            stopForeground(true)
            stopSelf()
        } catch (e: Exception) {
            Logging.e("Service stopped without being started: ${e.message}")
        }

        // These lines run after the try, so the flag and state are reset even when stopping threw.
        isServiceStarted = false
        setServiceState(this, MyServiceState.STOPPED)
    }

    //알림에 액션이 있으면 진행 알림 제거
    fun removeProgressNotification() {
        // The cancel action added in onCreate makes this list non-empty for the notification built
        // there.
        if (mBuilder!!.mActions.size > 0) {
            manager?.cancel(NOTIFICATION_ID)
        }
    }

    //알림 채널 생성
    private fun createNotificationChannel() {
        // NotificationChannel instance 생성.
        val notificationChannel =
            NotificationChannel(CHANNEL_ID, "MMMVP Foreground Service", NotificationManager.IMPORTANCE_LOW).apply {
                //채널의 다양한 기본설정은 여기에서
                setShowBadge(false)
            }

        manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager!!.createNotificationChannel(notificationChannel)
    }

    //ForegroundService에 binder클래스 추가
    inner class WakeLocalBinder : Binder() {
        /**
         * Returning the outer instance lets a bound client call updateNotificationProgress or
         * stopService directly.
         */
        fun getService(): WakeForegroundService {
            return this@WakeForegroundService
        }
    }

    //binder 사용을 위한 변수
    private val myBinder = WakeLocalBinder()

    //binder로 서비스와 연결시 onBind를 호출
    override fun onBind(intent: Intent): IBinder {
        return myBinder
    }

    fun dozeZoneServer() {}


    //알림창 프로그래스 상태 변화
    //progress : 업데이트 할  MAX 100 퍼센테이지
    //setProgress(int max, int progress, boolean inDeterminate)이므로 깍두기 선택하지 않고, 퍼센트 오르는거 표시, 생성할때와 관련된 함수
    fun updateNotificationProgress(dm: DataMedia?, progress:Int) {
        if(mBuilder == null) {
            return
        }

        // Both a null item and a negative progress drop the notification and leave the foreground,
        // but the service keeps running.
        if(dm == null) {
            manager?.cancel(NOTIFICATION_ID)
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            dataMediaId = dm.id!!
            if(progress < 0) {
                manager?.cancel(NOTIFICATION_ID)
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else if(dm.isStartThread == true) {
                mBuilder!!.setProgress(100, progress, false)
                mBuilder!!.setContentTitle(dm.title)
                mBuilder!!
                    .setContentText("$progress%")

                // Posting under the same id replaces the foreground notification in place.
                manager?.notify(NOTIFICATION_ID, mBuilder!!.build())
            }
        }

    }




}
