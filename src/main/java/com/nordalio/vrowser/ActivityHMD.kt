/*
 * Shows a guide screen that waits for the phone to turn to landscape, then launches the VR player
 * with the directory ID it was given, and after the player returns sends the user back to
 * ActivityIntro. Orientation drives the flow: onResume picks the requested orientation,
 * onConfigurationChanged reacts to the rotation that follows, and onActivityResult sets the
 * GlobalApplication refresh flag that turns later resumes and rotations into the exit path. The
 * playedPlayer field keeps a second landscape rotation from starting the player again.
 */
package com.nordalio.vrowser

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.nordalio.vrowser.Model.MvConfig
import com.nordalio.vrowser.Utils.ColorBrightness
import com.nordalio.vrowser.Utils.LocaleWrapper
import com.nordalio.vrowser.Utils.Logging
import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kr.co.nordalio.taldato.AcVrPlayerActivity

class ActivityHMD : AppCompatActivity(), View.OnClickListener {
    /**
     * Set once a landscape rotation has launched the player; a later landscape rotation then takes
     * the return path instead.
     */
    public var playedPlayer = false
    /**
     * Directory ID from the syncVrDirID extra, forwarded to the player; if the extra is absent,
     * toString() turns it into the text "null".
     */
    public var path = ""
    /**
     * Any click handled by this listener acts as the back button, whichever view was clicked.
     */
    public override fun onClick(v: View?) {
        onBackPressed()
    }

    protected override fun attachBaseContext(newBase: Context?) {
        // The base context passes through LocaleWrapper.forceLocale with English before any
        // resources are loaded from it.
        super.attachBaseContext(LocaleWrapper.forceLocale(newBase, Locale.ENGLISH))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Locale.setDefault(Locale("en"))
        val locale = Locale.getDefault()
        if (locale.language != "ko") {
            setContentView(R.layout.activity_hmd_en)
        } else {
            setContentView(R.layout.activity_hmd)
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 세로로 고정
        // Reading the intent and loading the GIFs happen only on a fresh start, not when the
        // activity is recreated from saved state.
        if (savedInstanceState == null) {
            path = getIntent().getStringExtra("syncVrDirID").toString()
            // Glide is given the application context, so these loads follow the application's
            // lifecycle rather than this activity's.
            Glide.with(getApplicationContext())
                .load(R.drawable.hmd_gif1)
                .placeholder(R.drawable.hmd_gif1)
                .centerCrop()
                .into(findViewById(R.id.hmd1) as ImageView)
            Glide.with(getApplicationContext())
                .load(R.drawable.hmd_gif2)
                .placeholder(R.drawable.hmd_gif2)
                .centerCrop()
                .into(findViewById(R.id.hmd2) as ImageView)
        }
    }

    protected override fun onResume() {
        super.onResume()
        // Before the player has returned, the guide option decides the flow: with the guide shown,
        // the sensor picks the orientation so the user can rotate; without it, landscape is forced
        // at once, which leads onConfigurationChanged to launch the player.
        if (!GlobalApplication.isRefresh()) {
            val optGuide = GlobalApplication.isOpt_guide()
            if (optGuide) {
                val layout: LinearLayout = findViewById(R.id.linearLayout1)
                layout.setVisibility(View.VISIBLE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            } else if (!optGuide) {
                val layout: LinearLayout = findViewById(R.id.linearLayout1)
                layout.setVisibility(View.GONE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            }
        } else {
            // Once onActivityResult has set the refresh flag, the guide and imageView3 are hidden.
            // Below API 30 the return to ActivityIntro happens here, while API 30 and above leave
            // it to onConfigurationChanged.
            val layout: LinearLayout = findViewById(R.id.linearLayout1)
            layout.setVisibility(View.GONE)
            val imageView = findViewById<ImageView>(R.id.imageView3)
            imageView.visibility = View.GONE
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                goIntent(ActivityIntro::class.java, "")
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Landscape swaps the point's x and y into width and height. A null or any other orientation
     * leaves both at 0. The image source is the vrowser.media_item extra.
     */
    private fun showBannerImg(orientation: Int?) {
        var imgW = 0
        var imgH = 0
        if (orientation != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imgW = GlobalApplication.getPoint().y
            imgH = GlobalApplication.getPoint().x
        } else if (orientation != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
            imgW = GlobalApplication.getPoint().x
            imgH = GlobalApplication.getPoint().y
        }
        val layout: LinearLayout = findViewById(R.id.linearLayout1)
        layout.setVisibility(View.GONE)
        val downloadView = findViewById<ImageView>(R.id.imageView_download)
        downloadView.visibility = View.VISIBLE
        Picasso.get().load(getIntent().getStringExtra("vrowser.media_item"))
            .transform(ColorBrightness())
            .resize(imgW, imgH)  // crop를 위해서는 resize필수
            .centerCrop()
            .into(findViewById(R.id.imageView_download) as ImageView)
    }

    fun goIntent(cls: Class<*>?, path: String?) {
        // 지정한 액티비티로 넘어가는 인텐트
        val layout: LinearLayout = findViewById(R.id.linearLayout1)
        layout.setVisibility(View.GONE)
        val intent = Intent(getApplicationContext(), cls)
        // Every target gets the same fixed extras and request code, and onActivityResult does not
        // check which request returned.
        intent.putExtra("avHMDChoice", MvConfig.HMD_OPT1)
        intent.putExtra("syncVrDirID", path)
        intent.putExtra("syncVrRepeat", false)
        intent.putExtra("CustomerName", MvConfig.CUSTOMER_KITA)
        startActivityForResult(intent, MvConfig.REQUEST_CODE_VR_RUN)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The banner is refreshed on every rotation before the branch below decides whether to
        // launch the player or leave.
        showBannerImg(newConfig.orientation)
        when (newConfig.orientation) {
            // Example: the first landscape rotation with refresh unset starts the player and sets
            // playedPlayer. After the player returns, refresh is true, so a landscape rotation
            // instead requests portrait, which leads to the portrait branch below.
            Configuration.ORIENTATION_LANDSCAPE -> if (!playedPlayer && !GlobalApplication.isRefresh()) {
                goIntent(AcVrPlayerActivity::class.java, path)
                playedPlayer = true
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On API 30 and above the return to ActivityIntro waits one second on a Timer
                    // thread, so the switch back to portrait can take effect first; runOnUiThread
                    // is needed because the UI and activity calls must not run on the timer
                    // thread. If that portrait change has already returned to ActivityIntro and
                    // finished, the timer does nothing.
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread(Runnable {
                                if (isFinishing) return@Runnable
                                goIntent(
                                    ActivityIntro::class.java,
                                    ""
                                )
                                setResult(RESULT_OK)
                                finish()
                            })
                        }
                    }, 1000)
                }
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                val layout: LinearLayout = findViewById(R.id.linearLayout1)
                layout.setVisibility(View.VISIBLE)

                val downloadView = findViewById<ImageView>(R.id.imageView_download)
                downloadView.visibility = View.GONE
                // With refresh set, returning to portrait is the exit: ActivityIntro is started
                // and this activity finishes with RESULT_OK.
                if (GlobalApplication.isRefresh()) {
                    goIntent(ActivityIntro::class.java, "")
                    setResult(RESULT_OK)
                    finish()
                }
                return
            }
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code outside the five matched below leaves returnStr null.
        var returnStr: String? = null

        // VR플레이 결과 확인 에러 메세지 확인
        if (resultCode == RESULT_OK) {
            returnStr = "VR run Good"
        } else if (resultCode == 1000) {
            returnStr = "VR Media file error"
        } else if (resultCode == 1002) {
            returnStr = "VR Config file error"
        } else if (resultCode == 1003) {
            returnStr = "VR QR is needed to read"
        } else if (resultCode == RESULT_CANCELED) {
            returnStr = "VR failed to run"
        }
        Logging.d("VR Player: %s", returnStr)
        // The flag is set whatever the result, so the next onResume and rotation take the exit
        // path to ActivityIntro instead of starting the player again.
        GlobalApplication.setRefresh(true)
    }
}
