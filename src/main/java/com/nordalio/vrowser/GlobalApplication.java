/*
 * Process-wide store for app settings and shared lists, reached through static accessors from
 * across the app. onCreate records the instance, loads saved settings from the preferences file
 * and creates the shared editor. Setters that persist write through that editor with a synchronous
 * commit, so they need onCreate to have run first. The category setters copy into the same list
 * objects, so earlier references see updates. Other state, such as the selected category, the task
 * array, the window color and the nav and status points, is held only in memory.
 */
package com.nordalio.vrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.nordalio.vrowser.Download.VRTask;
import com.nordalio.vrowser.Model.DataCategories;
import com.nordalio.vrowser.Model.DataInformation;
import com.nordalio.vrowser.Model.DataMedia;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Utils.LicenseCreate;

import java.util.ArrayList;
import java.util.List;

/**
 * 전역 어플리케이션. 데이터 저장, 공유
 */
public class GlobalApplication extends MultiDexApplication implements MvConfig {
  /**
   * Created once in onCreate and shared by every setter that persists a value.
   */
  protected static SharedPreferences pref;
  protected static SharedPreferences.Editor editor;
  public static volatile GlobalApplication instance = null;
  private static volatile InputMethodManager mImm;
  private static List<DataCategories> categoriesList = new ArrayList<>();
  private static List<DataCategories> categoriesNew = new ArrayList<>();
  private static List<DataMedia> dataMediaList = new ArrayList<>();
  private static List<DataInformation> dataInformationList = new ArrayList<>();

  private static Point point;
  private static Point navPoint;
  private static Point statusPoint;
  private static boolean opt_wifi = true;
  private static boolean opt_guide = true;
  private static boolean refresh;
  private static int default_Color;
  private static boolean init;
  private static Toast toast;
  private static String faqTag = "";
  private static String noticeTag = "";
  private static boolean stop;
  private static int selectCategoryId;
  /**
   * Starts as a single empty slot until setVrTasks replaces the whole array.
   */
  private static VRTask[] vrTasks = new VRTask[1];
  private static List<Long> finishedFilesFromNotif = new ArrayList<>();
  public static boolean downloading;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
    // on older platforms.
    MultiDex.install(this);
  }


  public static synchronized GlobalApplication getInstance() {
    if (instance == null) {
      instance = new GlobalApplication();
    }
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set first so that getGlobalApplicationContext works for code run later in this method.
    instance = this;
    mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    pref = PreferenceManager.getDefaultSharedPreferences(this);
    // This reassignment replaces the default preferences, so every key read below and every setter
    // uses the private file named pref.
    pref = getSharedPreferences("pref",MODE_PRIVATE);

    editor = pref.edit();
    point = new Point();
    // A point that was never saved reads back as (0, 0).
    point.x=pref.getInt("point.x", 0);
    point.y=pref.getInt("point.y", 0);

    opt_wifi = pref.getBoolean("opt.wifi", true);
    opt_guide = pref.getBoolean("opt.guide", true);
    refresh = pref.getBoolean("opt.refresh", false);
    faqTag = pref.getString("http.faq", "");
    noticeTag = pref.getString("http.notice", "");

    LicenseCreate.getLicense();
  }

  /**
   *
   * 싱글톤, 앱 초기화시 생성.
   *
   *
   * @return GlobalApplication 인스턴스
   */
  public static GlobalApplication getGlobalApplicationContext() {
    // Fails fast before onCreate has run, or after onTerminate has cleared the instance.
    if (instance == null)
      throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");

    return instance;
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // Resets the instance and the init flag, so later reads see an uninitialised state.
    instance = null;
    init = false;
  }

  public static void setStatusColor(Window window, int color) {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.setStatusBarColor(color);
    }
    // The status and navigation setters share default_Color, so getStatusColor returns whichever
    // color was set last.
    default_Color=color;
    // Any non-white color resets all system UI visibility flags to 0, which drops, for example, a
    // light-status-bar flag. White leaves the current flags in place.
    if (color != Color.WHITE) {
      window.getDecorView().setSystemUiVisibility(0);
    }
  }

  public static void setNavigationColor(Window window, int color) {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.setNavigationBarColor(color);
    }
    default_Color=color;
  }

  public static int getStatusColor() {
    // Zero means no color has been set, so white is returned. A color of 0 (fully transparent)
    // also reads back as white.
    if(default_Color!=0)
      return default_Color;
    else return Color.WHITE;
  }

  public static Point getPoint() {
    return point;
  }

  public static void setPoint(Point point) {
    // The point is persisted as two ints and restored in onCreate. The nav and status points below
    // are kept in memory only.
    GlobalApplication.point = point;
    editor.putInt("point.x",point.x);
    editor.putInt("point.y",point.y);
    editor.commit();
  }

  public static Point getNavPoint() {
    return navPoint;
  }

  public static void setNavPoint(Point navPoint) {
    GlobalApplication.navPoint = navPoint;
  }

  public static Point getStatusPoint() {
    return statusPoint;
  }

  public static void setStatusPoint(Point statPoint) {
    GlobalApplication.statusPoint = statPoint;
  }

  public static boolean isOpt_wifi() {
    return opt_wifi;
  }

  public static void setOpt_wifi(boolean opt_wifi) {
    GlobalApplication.opt_wifi = opt_wifi;
    editor.putBoolean("opt.wifi", opt_wifi);
    editor.commit();
  }

  public static boolean isOpt_guide() {
    return opt_guide;
  }

  public static void setOpt_guide(boolean opt_guide) {
    GlobalApplication.opt_guide = opt_guide;
    editor.putBoolean("opt.guide", opt_guide);
    editor.commit();
  }

  public static boolean isWifiConnect() {
    // Checks only the Wi-Fi network type, so a connected mobile network still yields false.
    ConnectivityManager cm = (ConnectivityManager) getGlobalApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (info.isConnected()) {
      return true;
    }
    return false;
  }

  public static boolean isRefresh() {
    return refresh;
  }

  public static void setRefresh(boolean refresh) {
    GlobalApplication.refresh = refresh;
    editor.putBoolean("opt.refresh", refresh);
    editor.commit();
  }

  public static String getFaqTag() {
    return faqTag;
  }

  public static void setFaqTag(String faqTag) {
    GlobalApplication.faqTag = faqTag;
    editor.putString("http.faq", faqTag);
    editor.commit();
  }

  public static String getNoticeTag() {
    return noticeTag;
  }

  public static void setNoticeTag(String noticeTag) {
    GlobalApplication.noticeTag = noticeTag;
    editor.putString("http.notice", noticeTag);
    editor.commit();
  }

  public static boolean isStop() {
    return stop;
  }

  public static void setStop(boolean stop) {
    GlobalApplication.stop = stop;
  }


  public static int getSelectCategoryId() {
    // The selection is checked against categoriesList on every read. With id 7 selected and loaded
    // ids {1, 2}, the loop finds nothing, so the stored id becomes 0 and 0 is returned. An empty
    // list always resets the selection to 0.
    boolean found = false;
    for (DataCategories dataCategories : categoriesList) {
      if(dataCategories.getId()==selectCategoryId){
        found=true;
      }
    }
    if(!found){
      selectCategoryId =0; // 카테고리 없는 상태
    }
    return selectCategoryId;
  }

  public static void setSelectCategoryId(int category_id) {
    GlobalApplication.selectCategoryId = category_id;
  }

  public static boolean isInit() {
    return init;
  }

  public static void setInit(boolean init) {
    GlobalApplication.init = init;
  }

  public static Toast getToast() {
    return toast;
  }

  public static void setToast(Toast toast) {
    GlobalApplication.toast = toast;
  }

  public static List<DataCategories> getCategoriesList() {
    return categoriesList;
  }

  public static void setCategoriesList(List<DataCategories> categoriesList) {
    // Copies into the existing list instead of replacing it, so lists obtained earlier from
    // getCategoriesList see the new content. A null argument leaves the list unchanged. Passing
    // the list returned by getCategoriesList empties it, because clear runs before addAll.
    if (categoriesList != null) {
       GlobalApplication.categoriesList.clear();
      GlobalApplication.categoriesList.addAll(categoriesList);
    }
  }

  public static List<DataCategories> getCategoriesNew() {
    return categoriesNew;
  }

  public static void setCategoriesNew(List<DataCategories> categoriesNew) {
    if (categoriesNew != null) {
      GlobalApplication.categoriesNew.clear();
      GlobalApplication.categoriesNew.addAll(categoriesNew);
    }
  }

  public static List<DataMedia> getDataMediaList() {
    return dataMediaList;
  }

  /**
   * Appends one item per call. dataMediaList is never reassigned in this class, so the null check
   * always passes.
   */
  public static void setDataMediaList(DataMedia data) {
    if (dataMediaList != null) {
      dataMediaList.add(data);
    }
  }

  public static List<DataInformation> getDataInformationList() {
    return dataInformationList;
  }

  public static void setDataInformationList(List<DataInformation> dataInformationList) {
    // Appends ten generated entries without clearing first: ids 1 to 5 as FAQ, then ids 1 to 5 as
    // NOTICE. Ids therefore repeat across the two types, and each further call adds ten more
    // entries.
    for(int i = 1 ; i < 6 ; i++){
      DataInformation dataInformation = new DataInformation();
      dataInformation.setId(i);
      dataInformation.setInfo_type(INFO_TYPE.FAQ);
      dataInformation.setSubject("Q. 테스트입니다. "+i);
      dataInformation.setContent("A. 안녕하세요 우리는 모두가 야호! examplesoft vr 샘플앱 vr 날아라 날아라");
      GlobalApplication.dataInformationList.add(dataInformation);
    }
    for(int i = 1 ; i < 6 ; i++){
      DataInformation dataInformation = new DataInformation();
      dataInformation.setId(i);
      dataInformation.setInfo_type(INFO_TYPE.NOTICE);
      dataInformation.setSubject("공지사항입니다. "+i);
      dataInformation.setContent("새로운 기능 추가되었습니다. 좋은기능입니다. 빨리빨리 써보세요 우리는 좋은 기능을 위해 노력하고 있습니다. 새로운 기능은 없습니다. 야호");
      GlobalApplication.dataInformationList.add(dataInformation);
    }

  }

  public static VRTask[] getVrTasks() {
    return vrTasks;
  }

  public static void setVrTasks(VRTask[] vrTasks) {
    GlobalApplication.vrTasks = vrTasks;
  }


  public static List<Long> getFinishedFilesFromNotif() {
    return finishedFilesFromNotif;
  }

  public static void setFinishedFilesFromNotif(List<Long> finishedFilesFromNotif) {
    // Replaces the list reference, unlike the category setters, so lists fetched earlier keep
    // pointing at the old object.
    GlobalApplication.finishedFilesFromNotif = finishedFilesFromNotif;
  }
}
