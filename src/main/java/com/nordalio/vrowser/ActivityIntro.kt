package com.nordalio.vrowser

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.nordalio.vrowser.Http.HttpRequestAdapter
import com.nordalio.vrowser.Listener.HttpRequestFireEventListener
import com.nordalio.vrowser.Model.DataCategories
import com.nordalio.vrowser.Model.MvConfig
import com.nordalio.vrowser.Model.MvConfig.REQUEST_CALLBACK
import com.nordalio.vrowser.Model.MvConfig.REQUEST_TYPE
import com.nordalio.vrowser.Utils.CustomAppCompatActivity
import com.nordalio.vrowser.Utils.Logging
import java.util.Timer
import kotlin.concurrent.schedule

class ActivityIntro : CustomAppCompatActivity(),
    HttpRequestFireEventListener {
    private var hra: HttpRequestAdapter? = null
    @Volatile var itemCount = 0
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        if (savedInstanceState != null) {
            // A saved state means the activity is being recreated, so the refresh flag is set and
            // no request is made this time.
            GlobalApplication.setRefresh(true)
        } else {
            if (GlobalApplication.isRefresh()) {
                // On a refresh the server and permission steps are skipped and the main screen
                // opens after 2 seconds; the flag is cleared only once that happens.
                Timer().schedule(MvConfig.INTRO_TIME) {

                    // use runOnUiThread to fix exception error
                    this@ActivityIntro.runOnUiThread(Runnable { // skip permission accept
                        goIntent(ActivityMain::class.java)
                        GlobalApplication.setRefresh(false)
                    })

                }
            } else {
                hra = HttpRequestAdapter(this)
                hra?.setOnCallBackRequest(this)
                if (this@ActivityIntro.intent.getBooleanExtra("vrowser.permmission", false)) {
                    requestPermissions()
                } else {
                    checkPanelType()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // MY_PERMISSION_REQUEST is the request code requestPermissions() uses; other codes are ignored
        // here.
        if (requestCode == MvConfig.MY_PERMISSION_REQUEST) {
            // Only the first result is checked, and an empty result counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

//                 permission was granted

                Logging.d("permission was granted")
                checkPanelType()
            } else {

//                 permission denied

                Logging.d("permission denied")
                goIntent(ActivityEmpty::class.java)
            }
        }
    }

    // request the server
    private fun getRequestData(rc: REQUEST_CALLBACK?, id: String?) {
        hra?.init()

        // send the device information
        hra?.putHeader("X-Device-Model", Build.MODEL)
        hra?.putHeader("X-Device-Platform", "android")
        hra?.requestData(rc, REQUEST_TYPE.GET, id)
    }

    private fun getRequestData(categoryId: Int) {
        hra?.init()
        // A negative id asks for the new contents list; any other id asks for that category's
        // detail under "/id".
        if (categoryId < 0) {
            getRequestData(REQUEST_CALLBACK.CONTENTS_NEW, "")
        } else {
            getRequestData(REQUEST_CALLBACK.CATEGORIES_DETAIL, "/$categoryId")
        }
    }

    // need to change the color of the status bar when check panel type
    private fun checkPanelType() {
        GlobalApplication.setStatusColor(
            window,
            ContextCompat.getColor(applicationContext, R.color.vr5)
        )

        // default server logic
        getRequestData(REQUEST_CALLBACK.CATEGORIES, "")
    }

    // close the current activity and open an activity passed as argument.
    internal fun goIntent(cls: Class<*>?) {
        val intent = Intent(applicationContext, cls)
        // NEW_TASK is needed because the intent is built from the application context rather than
        // this activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    // handle the event passed after loading data from the server
    // when the result is fail don't handle anything.
    override fun onCallBackRequest(result: Int, item: Any?, type: REQUEST_CALLBACK?) {
        // Only -1 is handled as success; any other result, or a null item or type, does nothing.
        if (result == -1) {
            if (item == null || type == null) {
                return
            }
            when (type) {
                REQUEST_CALLBACK.CATEGORIES -> {
                    // The media list and the counter are reset so answers from an earlier category
                    // load are not counted again.
                    GlobalApplication.getDataMediaList().clear()

                    // init
                    itemCount = 0
                    val result_categories = item as List<DataCategories>
                    GlobalApplication.setCategoriesList(result_categories)

                    // assign the categoriesNew first
                    for (categories in result_categories) {
                        getRequestData(categories.id)
                    }
                    // now open the video panel; with no categories 0 selects none
                    val firstCategoryId = result_categories.firstOrNull()?.id ?: 0
                    GlobalApplication.setSelectCategoryId(firstCategoryId)
                    Thread {
                        // wait up to 60 seconds for every category request to answer
                        for (i in 1..600) {
                            Thread.sleep(100)
                            // Each category answer, new or detail, adds one to itemCount, so the
                            // loop ends early once all have answered and otherwise gives up after
                            // 600 sleeps of 100 ms, about 60 seconds.
                            if (itemCount == result_categories.size) break
                        }

                        // to load the splash image before entring to the main page
                        Timer().schedule(MvConfig.INTRO_TIME) {
                            // use runOnUiThread to fix exception error
                            this@ActivityIntro.runOnUiThread(Runnable {
                                goIntent(
                                    ActivityMain::class.java
                                )
                            })
                        }
                    }.start()
                }
                REQUEST_CALLBACK.CONTENTS_NEW -> {
                    GlobalApplication.setCategoriesNew(item as List<DataCategories>)
                    itemCount++
                }
                REQUEST_CALLBACK.CATEGORIES_DETAIL -> itemCount++
                else -> {
                }
            }
        }
    }
}
