/*
 * Runs the main browsing screen, which shows a category drawer, a settings drawer, a paging
 * carousel of media and a sliding panel with the details of the current item. Setup is split
 * across the main-thread handler: onCreate builds the views, then UPDATE_MAIN_INIT loads the
 * categories, fills dataMediaArrayList, creates the pager and shows the first item's details. A
 * category click closes the drawer and sends UPDATE_DRAWER_CLOSE, which after 300 ms sends
 * UPDATE_MAIN_BANNER to rename the heading, reload the list and return to the first page.
 * Connectivity changes, received only while resumed, refresh isNetwork and may send
 * UPDATE_OFFLINE, and the confirmation dialog reports back through onFinishEvent.
 */
package com.nordalio.vrowser;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nordalio.vrowser.Adapter.RecyclerAdapterCategories;
import com.nordalio.vrowser.Dialog.PopupDialog;
import com.nordalio.vrowser.Listener.DataClickEventListener;
import com.nordalio.vrowser.Listener.FinishClickEventListener;
import com.nordalio.vrowser.Model.DataCategories;
import com.nordalio.vrowser.Model.DataMedia;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Utils.CustomAppCompatActivity;
import com.nordalio.vrowser.Utils.LocaleWrapper;
import com.nordalio.vrowser.Utils.Logging;
import com.nordalio.vrowser.Utils.Utils;
import com.nordalio.vrowser.Utils.VRSEUtil;
import com.nordalio.vrowser.ViewPager.MEDIA_TYPE;
import com.nordalio.vrowser.ViewPager.SlidePagerAdapter;
import com.nordalio.vrowser.ViewPager.SlideViewPager;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMain extends CustomAppCompatActivity implements MvConfig, View.OnClickListener, DataClickEventListener, FinishClickEventListener {

    private DrawerLayout drawerLayout;
    private SwitchCompat switch1, switch2;
    private SlidingUpPanelLayout slidingPanel;
    private SlidePagerAdapter adapter;
    /**
     * Slots by use: 0 title, 1 description (the panel's scrollable view), 2 running time, 3
     * length, 4 recording type, 5 author, 7 the label toggled by setEnabledItem, 8 the empty-state
     * message, 9 the category heading.
     */
    private TextView[] textViews = new TextView[10];
    /**
     * Slots by use: 0 top bar, 3 empty-state message, 4 category heading block, 5 the delete
     * button whose click asks for a DELETE confirmation.
     */
    private RelativeLayout[] relativeLayouts = new RelativeLayout[6];
    /**
     * The two lines above and below the category heading, whose width UPDATE_MAIN_BANNER sets from
     * the heading text.
     */
    private View[] views = new View[2];
    private PopupDialog popupDialog;
    private ImageView imageView4, imageView5;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    private long backKeyPressedTime = 0;
    private Shader textShader;
    /**
     * Page last chosen in the pager; -1 until the pager has been laid out, and initContents reads
     * -1 as item 0.
     */
    public int prevPos = -1;
    /**
     * Width in pixels given to each byte of the heading text; stays -1 until init converts 14 dp.
     */
    private int margin = -1;
    private SlideViewPager viewPager;
    private RecyclerView recyclerView1;
    private RecyclerAdapterCategories recyclerAdapterCategories;
    /**
     * Media of the selected category, in page order; both the panel listener and the delete
     * confirmation index it by the pager's current item.
     */
    public ArrayList<DataMedia> dataMediaArrayList = new ArrayList<>();

    private int black, gray;
    /**
     * Starts true, so the first load treats the device as online until the connectivity receiver
     * reports otherwise.
     */
    private boolean isNetwork = true, exit = false;

    /**
     * Forces the English locale onto the base context, so resources resolve in English whatever
     * the device language.
     */
    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(LocaleWrapper.forceLocale(newBase, Locale.ENGLISH)); }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_nav);
        Configuration config = new Configuration();
        config.setLocale(Locale.ENGLISH);
        createView();
    }

    /**
     * The handler message is queued rather than handled here, so the category and pager setup runs
     * after createView returns, once the views found in init exist.
     */
    public void createView() {
        Logging.e("#Activity_Main Call");
        Window window = getWindow();
        init(); initToolbar(); initDrawerLayout();
        Message message = handler.obtainMessage();
        message.what = UPDATE_MAIN_INIT;
        handler.sendMessage(message);
        popupDialog = new PopupDialog(this);
        popupDialog.setOnFinishClickEvent(this);

        /* display version */
        final TextView textView = findViewById(R.id.versionText);
        Utils.getVersion(getApplicationContext(), textView);

        /* set color */
        GlobalApplication.setStatusColor(window, ContextCompat.getColor(getApplicationContext(), R.color.vr5));
    }

    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); Logging.e("#onNewIntent"); }
    @Override public boolean onSupportNavigateUp() { onBackPressed(); return false; }
    /**
     * Runs on the UI thread because the dialog may call back from elsewhere; a declined dialog
     * does nothing.
     */
    @Override public void onFinishEvent(boolean confirmed) {
        runOnUiThread(() -> {
            if(confirmed) switch (popupDialog.getPopup_type()) {
                case HMD:
                    // Opens the store listing of the package named in the URI; when no app handles
                    // the market scheme, the same listing opens through the web URL.
                    try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.vr.vrcore"))); }
                    catch (ActivityNotFoundException anfe) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.vr.vrcore"))); }
                    break;
                case DELETE:
                    // The delete button is dimmed and disabled before the files go, so it cannot
                    // be confirmed twice for the same item.
                    imageView4.setColorFilter(getColor(R.color.vr5), android.graphics.PorterDuff.Mode.MULTIPLY);
                    relativeLayouts[5].setEnabled(false);
                    // Reads the media under the current page, so the list must be non-empty and in
                    // step with the pager when the delete confirmation returns. -2 marks the item
                    // as not downloaded, in contrast to DOWNLOADED, which initContents sets for
                    // downloaded items.
                    final DataMedia dm = dataMediaArrayList.get(viewPager.getCurrentItem());
                    Utils.deleteDir(dm.getId()); dm.setCurrent_properties(-2); dm.setDownloaded(false);
                    adapter.reDrawIcon();
                    break;
            }
        });
    }

    /**
     * Must run before anything that touches textViews, relativeLayouts or slidingPanel, since
     * every later method indexes these arrays without null checks.
     */
    private void init() {
        // The init flag set here is cleared again on the first back press and in stopMyService.
        GlobalApplication.setInit(true); margin = (int)Utils.convertDpToPixel(getApplicationContext(), 14f);
        textViews[0] = findViewById(R.id.textView1); textViews[1] = findViewById(R.id.textView2); textViews[2] = findViewById(R.id.textView3); textViews[3] = findViewById(R.id.textView4);
        textViews[4] = findViewById(R.id.textView5); textViews[5] = findViewById(R.id.textView6); textViews[6] = findViewById(R.id.textView7); textViews[7] = findViewById(R.id.temp1_3);

        textViews[8] = findViewById(R.id.textView8); textViews[9] = findViewById(R.id.textViewCategory); textViews[9].setText("New Releases");
        relativeLayouts[0] = findViewById(R.id.relativeLayout_bar); relativeLayouts[1] = findViewById(R.id.relativeLayout11); relativeLayouts[2] = findViewById(R.id.relativeLayout7);
        relativeLayouts[3] = findViewById(R.id.relativeLayout_message); relativeLayouts[4] = findViewById(R.id.relativeLayout_category); relativeLayouts[5] = findViewById(R.id.relativeLayout15);

        imageView4 = findViewById(R.id.imageView4); imageView5 = findViewById(R.id.imageView5); slidingPanel = findViewById(R.id.slidinguppanel);
        // Pairs the panel with the description text, so the panel's drag handling takes the text's
        // scroll offset into account.
        slidingPanel.setScrollableViewHelper(new TextViewScrollableViewHelper()); slidingPanel.setScrollableView(textViews[1]);
        views[0] = findViewById(R.id.viewLineTop); views[1] = findViewById(R.id.viewLineBottom);
    }

    private void initDrawerLayout() {
        drawerLayout = findViewById(R.id.drawerLayout);
        final NavigationView navigationView1 = findViewById(R.id.navigationView1);
        final NavigationView navigationView2 = findViewById(R.id.navigationView2);

        // Both drawers open to 85% of the screen width, as setDrawerLayoutParams computes.
        setDrawerLayoutParams(navigationView1); setDrawerLayoutParams(navigationView2);

        /* DrawerLayout.DrawerListener */
        final DrawerLayout.DrawerListener listener = new DrawerLayout.DrawerListener() {
            @Override public void onDrawerSlide(@NonNull View view, float slideOffset) { }
            @Override public void onDrawerOpened(@NonNull View view) { }
            @Override public void onDrawerClosed(@NonNull View view) { }
            @Override public void onDrawerStateChanged(int newState) {
                if(drawerLayout.isDrawerOpen(GravityCompat.END) && newState == DrawerLayout.STATE_IDLE) {
                } else if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                }
            }
        }; drawerLayout.addDrawerListener(listener);

        /* Switch */
        switch1 = findViewById(R.id.switch1); switch2 = findViewById(R.id.switch2);
        // The switches start from the stored options, and onClick writes them back on every
        // change.
        switch1.setChecked(GlobalApplication.isOpt_wifi()); switch2.setChecked(GlobalApplication.isOpt_guide());
        // These two colours are what setEnabledItem paints enabled and disabled items with.
        black = getResources().getColor(R.color.black); gray = getResources().getColor(R.color.gray);
    }

    private void initViewPager() {
        // Built only from setupRecyclerView, so until then adapter is null and initDataMedia skips
        // its notify.
        viewPager = findViewById(R.id.viewPager); adapter = new SlidePagerAdapter(this); viewPager.setAdapter(adapter); adapter.notifyDataSetChanged();
        slidingPanel.setFadeOnClickListener(view -> slidingPanel.setPanelState(PanelState.COLLAPSED));
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override public void onPanelSlide(View panel, float slideOffset) { }
            // Each state change first hides the bar and heading; only COLLAPSED with a network
            // brings them back, so HIDDEN and EXPANDED leave them hidden.
            @Override public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                relativeLayouts[0].setVisibility(View.GONE); relativeLayouts[4].setVisibility(View.GONE);
                if(dataMediaArrayList.size() > 0) {
                    final DataMedia dm = dataMediaArrayList.get(viewPager.getCurrentItem());
                    // A downloaded item gets the delete button tinted and enabled, but COLLAPSED
                    // with a network dims and disables it again below, so it stays usable only in
                    // the other states.
                    if (dm.isDownloaded() && dm.getCurrent_properties() == MEDIA_TYPE.DOWNLOADED) {
                        imageView4.setColorFilter(getColor(R.color.vr1), android.graphics.PorterDuff.Mode.MULTIPLY); relativeLayouts[5].setEnabled(true);
                    } viewPager.setPagingEnabled(true);
                    switch (newState) {
                        case HIDDEN: break;
                        case COLLAPSED:
                            if (isNetwork) {
                                relativeLayouts[0].setVisibility(View.VISIBLE);
                                relativeLayouts[4].setVisibility(View.VISIBLE);
                                imageView4.setColorFilter(getColor(R.color.vr5), android.graphics.PorterDuff.Mode.MULTIPLY);
                                relativeLayouts[5].setEnabled(false);
                            }
                            textViews[1].scrollTo(0, 0);
                            textViews[1].setMaxLines(3);
                            break;
                        // Expanded, the description shows up to 20 lines and paging is off, so
                        // horizontal swipes don't change the item under the open panel.
                        case EXPANDED:
                            textViews[1].setMaxLines(20);
                            textViews[1].scrollTo(0, 0);
                            viewPager.setPagingEnabled(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean bChanged = false;
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            // isLeft is true only when the new position is past the previous one, e.g. 2 to 3;
            // moving 3 to 2 gives false, which makes initContents slide the title in from the
            // other side.
            @Override public void onPageSelected(int position) {
                boolean isLeft = false;
                if(prevPos <= position && prevPos < position) {
                    isLeft = true;
                }
                prevPos = position; adapter.getPosition(prevPos);
                initContents(isLeft);
                viewPager.setCurrentItem(prevPos);
                adapter.reDrawIcon();
                Logging.e("reDrawIcon - onPageSelected");
            }
            // bChanged is set by a drag and cleared by settling, so it survives to IDLE only when
            // a drag ended without the pager settling on a page.
            @Override public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if(bChanged) {
                            // That case wraps around: from the first item the pager jumps to the
                            // last, from any other item it jumps to the first.
                            if(viewPager.getCurrentItem() == 0)
                                viewPager.setCurrentItem(dataMediaArrayList.size() - 1);
                            else
                                viewPager.setCurrentItem(0);
                            bChanged = false;
                        } break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        bChanged = true; break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        bChanged = false; break;
                }
            }
        });

        final RelativeLayout pagerLayout = findViewById(R.id.relativeLayout10);
        // Posted so it runs after the pager is attached; the pager block and the panel's collapsed
        // height are both set as fractions of the screen height.
        viewPager.post(() -> {
            final float height = GlobalApplication.getPoint().y;
            setLayoutParamsH(pagerLayout, height * SLIDE_MAIN);
            slidingPanel.setPanelHeight((int)(height * SLIDE_CHILD));
            // prevPos is synced to the page actually shown once the layout is sized.
            initPageDot(0); prevPos = viewPager.getCurrentItem();
        });
    }

    private void initPageDot(int pos) { }

    /**
     * Reloads the downloaded state from storage each time, so a file removed or added since the
     * last visit is reflected before the texts are drawn.
     */
    private void initContents(boolean isLeft) {
        final DataMedia dm = adapter.getItemData((prevPos == -1)?0:prevPos);
        dm.setDownloaded(SlidePagerAdapter.checkDownloadContents(dm));
        if(dm.isDownloaded()) dm.setCurrent_properties(MEDIA_TYPE.DOWNLOADED);
        Animation fadeIn = new AlphaAnimation(0.3f, 1.0f);
        fadeIn.setDuration(300L);
        Animation fadeOut = new AlphaAnimation(1.0f, 0.3f);
        fadeOut.setDuration(300L);
        // The title's fade is replaced by the slide started on the same view below, so the title
        // only slides.
        textViews[0].startAnimation(fadeOut);
        textViews[0].setText(dm.getTitle());
        // A positive start offset makes the title rise from below into place; e.g. with a 60 px
        // title, moving forward starts at +60 and moving back at -60, both ending at 0 after 300
        // ms.
        int animationY = (isLeft)?textViews[0].getHeight() : textViews[0].getHeight() * -1;
        TranslateAnimation animate = new TranslateAnimation(0, 0, animationY, 0);
        animate.setDuration(300); animate.setRepeatCount(0);
        animate.setInterpolator(new LinearInterpolator());
        textViews[0].startAnimation(animate);
        textViews[1].startAnimation(fadeOut);
        textViews[2].startAnimation(fadeOut);
        textViews[3].startAnimation(fadeOut);
        textViews[4].startAnimation(fadeOut);
        textViews[5].startAnimation(fadeOut);
        textViews[1].setText(Html.fromHtml(dm.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        textViews[1].setMovementMethod(LinkMovementMethod.getInstance()); // (essential) to make the links clickable.
        textViews[2].setText(Utils.switchSToM(dm.getRunning_time()));
        textViews[3].setText(Utils.switchBToUnit(dm.getLength()));
        textViews[4].setText(Utils.switchTypeFromString(dm.getRecorded_at()));
        textViews[5].setText(dm.getAuthor());

        // The listener is attached after the fade-out has already started, so its end still fires
        // and brings the five detail texts back from 30% to full opacity.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                textViews[1].startAnimation(fadeIn);
                textViews[2].startAnimation(fadeIn);
                textViews[3].startAnimation(fadeIn);
                textViews[4].startAnimation(fadeIn);
                textViews[5].startAnimation(fadeIn);
            }
        });
    }

    private void initToolbar() { }

    /**
     * The categories adapter receives this activity as its listener, so taps on a category come
     * back through onClickEvent.
     */
    private void setupRecyclerView() {
        /* Initialize Category Data */
        recyclerView1 = findViewById(R.id.recyclerView1);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView1.setLayoutManager(layoutManager); recyclerView1.setHasFixedSize(true);
        recyclerAdapterCategories = new RecyclerAdapterCategories(PAGE_DIRECTION.CATEGORIES, this);
        recyclerView1.setAdapter(recyclerAdapterCategories);

        // Without a category list, neither the pager nor the details are set up.
        if(GlobalApplication.getCategoriesList() != null) {
            initCategoryData();
            // The selected category is loaded first, -1 being New Releases, which the heading
            // shows; the UPDATE_MAIN_BANNER message below sets the heading of any other category.
            initDataMedia(GlobalApplication.getSelectCategoryId());
            initViewPager(); initContents(false);
            if(GlobalApplication.getSelectCategoryId() != -1) {
                Message message = handler.obtainMessage();
                message.what = UPDATE_MAIN_BANNER;
                message.arg1 = GlobalApplication.getSelectCategoryId(); handler.sendMessage(message);
                Logging.e("UPDATE_MAIN_BANNER #setupRecyclerView");
            }
        }
    }

    /**
     * Always clears before filling, so calling it again never duplicates categories; a null list
     * hides the list view instead.
     */
    private void initCategoryData() {
        if(GlobalApplication.getCategoriesList() == null) {
            recyclerView1.setVisibility(View.GONE); recyclerAdapterCategories.mItemList.clear();
        } else {
            recyclerAdapterCategories.mItemList.clear(); recyclerView1.setVisibility(View.VISIBLE);
            recyclerAdapterCategories.mItemList.addAll(GlobalApplication.getCategoriesList());
        }
        recyclerAdapterCategories.notifyDataSetChanged();
    }

    /**
     * The list is cleared in place rather than replaced, so the pager adapter and the indexes
     * taken from it keep seeing this same object.
     */
    private void initDataMedia(int id) {
        if(dataMediaArrayList != null) dataMediaArrayList.clear();
        // A negative id builds the New Releases list in the order of getCategoriesNew, adding each
        // media whose id equals one of those entries' ids; a media matched by several entries
        // appears once per match.
        if(id < 0) {
            for(DataCategories categories : GlobalApplication.getCategoriesNew()) {
                for (DataMedia dm : GlobalApplication.getDataMediaList()) {
                    if (dm.getId().equals(categories.getId())) dataMediaArrayList.add(dm);
                }
            }
        } else {
            // A non-negative id keeps, in stored order, every media whose category id equals it.
            for (DataMedia dm : GlobalApplication.getDataMediaList()) {
                if (dm.getDataCategories().getId().equals(id))
                    dataMediaArrayList.add(dm);
            }
        } if(adapter != null) adapter.notifyDataSetChanged();
        // Offline takes priority and shows the network message even if media were found; online,
        // the video message shows only when the list came out empty.
        if(!isNetwork) setVisibleMessage(POPUP_TYPE.NETWORK, true);
        else setVisibleMessage(POPUP_TYPE.VIDEO, !(dataMediaArrayList.size() > 0));
    }

    /**
     * For example, a screen 1080 px wide gives drawers of 918 px, with the fraction truncated.
     */
    private void setDrawerLayoutParams(View view) {
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) (GlobalApplication.getPoint().x * 0.850d); view.setLayoutParams(params);
    }

    /**
     * A RelativeLayout greys its label text; any other view instead tints imageView4, and either
     * way the view itself is enabled or disabled.
     */
    private void setEnabledItem(View view, boolean isEnabled) {
        if(view instanceof RelativeLayout) {
            textViews[7].setEnabled(isEnabled); textViews[7].setTextColor((isEnabled)?black:gray);
        } else {
            imageView4.setColorFilter((isEnabled)?black:gray, android.graphics.PorterDuff.Mode.SRC_ATOP);
        } view.setEnabled(isEnabled);
    }

    /**
     * Showing a message hides the bar, heading and panel and sets the panel HIDDEN; hiding it
     * restores them and collapses the panel, which in turn runs the COLLAPSED branch of the panel
     * listener.
     */
    private void setVisibleMessage(POPUP_TYPE popup_type, boolean visible) {
        if(visible) {
            relativeLayouts[0].setVisibility(View.GONE); relativeLayouts[3].setVisibility(View.VISIBLE);
            relativeLayouts[4].setVisibility(View.GONE); slidingPanel.setVisibility(View.GONE);
            slidingPanel.setPanelState(PanelState.HIDDEN);
            switch (popup_type) {
                case VIDEO:
                    textViews[8].setText(R.string.string_common_video_check);
                    imageView5.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_videocam_off_black_24dp));
                    break;
                case NETWORK:
                    textViews[8].setText(R.string.string_common_offline);
                    imageView5.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_signal_wifi_off_black_24dp));
                    break;
                default: break;
            }
        } else {
            relativeLayouts[0].setVisibility(View.VISIBLE); relativeLayouts[3].setVisibility(View.GONE);
            relativeLayouts[4].setVisibility(View.VISIBLE); slidingPanel.setVisibility(View.VISIBLE);
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        }
    }

    private void setLayoutParamsH(View view, float height) { final ViewGroup.LayoutParams lParams = view.getLayoutParams(); lParams.height = (int) height; view.setLayoutParams(lParams); }
    private void setLayoutParamsW(View view, float width) { final ViewGroup.LayoutParams lParams = view.getLayoutParams(); lParams.width = (int) width; view.setLayoutParams(lParams); }

    /* Handlers */
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            Logging.d("Network connectivity change");
            // Only the connectivity flag is refreshed here. The list is reloaded through UPDATE_OFFLINE
            // only when a category is selected; with -1 the flag takes effect on the next reload.
            isNetwork = Utils.isNetworkConnected();
            if(GlobalApplication.getSelectCategoryId() != -1) {
                Message message = handler.obtainMessage();
                message.what = UPDATE_OFFLINE;
                message.arg1 = GlobalApplication.getSelectCategoryId(); handler.sendMessage(message);
            }
        }
    };

    /**
     * Created on the thread that builds the activity, so every message, including the one sent
     * from the Timer thread, is handled on the UI thread.
     */
    public final Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_MAIN_INIT:
                    setupRecyclerView();
                    break;
                case UPDATE_OFFLINE:
                    initDataMedia(msg.arg1);
                    // This check can never pass inside the UPDATE_OFFLINE case, so a network change
                    // never resets the pager to the first item; only UPDATE_MAIN_BANNER does.
                    if(msg.what == UPDATE_MAIN_BANNER && dataMediaArrayList.size() > 0) viewPager.setCurrentItem(0);
                    initContents(false);
                    break;
                // Renames the heading, sizes its lines, reloads the list for the category and
                // returns the pager to its first item.
                case UPDATE_MAIN_BANNER:
                    recyclerAdapterCategories.notifyDataSetChanged();

                    String text = "";
                    final int selectCategoryId = msg.arg1;

                    if(msg.arg1 != -1) {
                        // If no category matches the id, the text stays empty and the heading
                        // lines get width 0.
                        for(DataCategories categories : GlobalApplication.getCategoriesList()) {
                            if(categories.getId() == selectCategoryId) {
                                text = categories.getCategory_name(); break;
                            }
                        }
                    } else {
                        text = "New Releases";
                    }

                    textViews[9].setText(text);
                    // The width counts bytes, not characters, in the platform's default UTF-8;
                    // e.g. "New Releases" is 12 bytes, so with margin 28 px (14 dp at density 2)
                    // the lines are 336 px, and a non-ASCII name counts two or more bytes per
                    // character.
                    int width = text.getBytes().length * margin;

                    setLayoutParamsW(views[0], width);
                    setLayoutParamsW(views[1], width);

                    initDataMedia(selectCategoryId);

                    if(msg.what == UPDATE_MAIN_BANNER && dataMediaArrayList.size() > 0) viewPager.setCurrentItem(0);
                    initContents(false); adapter.reDrawIcon(); Logging.e("reDrawIcon - Handler ListenerMain");
                    break;
                case UPDATE_DRAWER_CLOSE:
                    final int categoryId = msg.arg1;
                    // The id is stored at once, so a second click on the same category during the
                    // delay is ignored by onClickEvent.
                    GlobalApplication.setSelectCategoryId(categoryId);
                    // The TimerTask runs on a background thread, so it only sends
                    // UPDATE_MAIN_BANNER after 300 ms, and the reload happens back in this
                    // handler; the timer cancels itself after that one run.
                    Timer timer = new Timer(); timer.schedule(new TimerTask() {
                        @Override public void run() {
                            Message message = handler.obtainMessage();
                            message.what = UPDATE_MAIN_BANNER;
                            message.arg1 = categoryId;
                            handler.sendMessage(message);
                            timer.cancel();
                        }
                    }, 300);
                    break;
            } super.handleMessage(msg);
        }
    };

    /**
     * The view is disabled only for the span of the synchronous onClick call and enabled again
     * right after.
     */
    public void onClick_Main(View view) { view.setEnabled(false); onClick(view); view.setEnabled(true); }
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch1:
                GlobalApplication.setOpt_wifi(switch1.isChecked());
                break;
            case R.id.switch2:
                GlobalApplication.setOpt_guide(switch2.isChecked());
                break;
            case R.id.relativeLayout1:
            case R.id.relativeLayout3:
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawer(GravityCompat.START);
                else drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.relativeLayout2:
            case R.id.relativeLayout4:
                if (drawerLayout.isDrawerOpen(GravityCompat.END))
                    drawerLayout.closeDrawer(GravityCompat.END);
                else drawerLayout.openDrawer(GravityCompat.END);
                break;
            // Tapping the row around a switch flips it and saves the new value, as tapping the
            // switch itself does.
            case R.id.relativeLayout5:
                if (switch1.isChecked()) switch1.setChecked(false);
                else switch1.setChecked(true); GlobalApplication.setOpt_wifi(switch1.isChecked());
                break;
            case R.id.relativeLayout6:
                if (switch2.isChecked()) switch2.setChecked(false);
                else switch2.setChecked(true); GlobalApplication.setOpt_guide(switch2.isChecked());
                break;
            // With VR services present their viewer settings open; otherwise an HMD dialog is
            // shown, whose confirmation opens the store in onFinishEvent.
            case R.id.relativeLayout7:
                if(VRSEUtil.hasGoogleVrServices())
                    VRSEUtil.launchGoogleVrViewerSettings(this);
                else
                    popupDialog.showDialog(POPUP_TYPE.HMD, true);
                break;
            case R.id.relativeLayout8:
                // Each of these three rows opens the same information screen and differs only in
                // the info_type extra.
                final Intent faqIntent = new Intent(getApplicationContext(), ActivityInformation.class);
                faqIntent.putExtra("vrowser.info_type", INFO_TYPE.FAQ.rc);
                startActivity(faqIntent); break;
            case R.id.relativeLayout9:
                final Intent noticeIntent = new Intent(getApplicationContext(), ActivityInformation.class);
                noticeIntent.putExtra("vrowser.info_type", INFO_TYPE.NOTICE.rc);
                startActivity(noticeIntent); break;
            case R.id.relativeLayoutLicense:
                final Intent licenseIntent = new Intent(getApplicationContext(), ActivityInformation.class);
                licenseIntent.putExtra("vrowser.info_type", INFO_TYPE.LICENSE.rc);
                startActivity(licenseIntent); break;
            case R.id.relativeLayout15:
                popupDialog.showDialog(POPUP_TYPE.DELETE, false);
                break;
        }
    }

    /**
     * Open drawers close first, start before end; only with both closed does the double-press exit
     * apply.
     */
    @Override public void onBackPressed() {
        final DrawerLayout navigationDrawer = findViewById(R.id.drawerLayout);
        if (navigationDrawer.isDrawerOpen(GravityCompat.START)) {
            navigationDrawer.closeDrawer(GravityCompat.START);
        } else if(navigationDrawer.isDrawerOpen(GravityCompat.END)) {
            navigationDrawer.closeDrawer(GravityCompat.END);
        } else {
            // The first press shows the toast and starts a 2000 ms window; e.g. a first press at
            // 10000 ms and a second at 11500 ms, which is at most 12000, exit the activity and
            // cancel the toast.
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
                GlobalApplication.setToast(Toast.makeText(getApplicationContext(), getString(R.string.string_common_back_button), Toast.LENGTH_SHORT));
                GlobalApplication.getToast().show(); GlobalApplication.setInit(false);
                return;
            } if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                exit = true; super.onBackPressed(); GlobalApplication.getToast().cancel(); GlobalApplication.setToast(null);
            }
        }
    }

    /**
     * The connectivity broadcast is sticky, so registering delivers the latest one straight away
     * and isNetwork is refreshed on every resume.
     */
    @Override protected void onResume() { super.onResume(); registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); }
    @Override protected void onPause() { super.onPause(); unregisterReceiver(networkChangeReceiver); }
    /**
     * Runs on the UI thread, so it can be called from any thread; the intro and the app bar are
     * always shown opposite to each other.
     */
    public void showIntro(boolean bool) { runOnUiThread(() -> { View intro = findViewById(R.id.intro); View bar = findViewById(R.id.appBarLayout); intro.setVisibility((bool) ? View.VISIBLE : View.GONE); bar.setVisibility((bool) ? View.GONE : View.VISIBLE); }); }
    public void visibleRemoveButton(boolean bool) { imageView4.setVisibility((bool)?View.VISIBLE:View.GONE); }
    /**
     * Stopping the service comes before the base teardown.
     */
    @Override protected void onDestroy() { stopMyService(); super.onDestroy(); System.gc(); }
    /**
     * Sends STOP through the pager adapter with no item and position -1, and clears the init flag
     * set in init.
     */
    public void stopMyService() { SlidePagerAdapter.sendServiceMessage(null, -1, Actions.STOP); GlobalApplication.setInit(false); }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); Logging.d("onActivityResult"); }

    /* Recyclerview Adapter - Click Event */
    @Override public void onClickEvent(PAGE_DIRECTION pageDirection, int categoryId, boolean isLoading) {
        // The category list reports the id of the clicked category. Clicking the already selected
        // category does nothing.
        if(GlobalApplication.getSelectCategoryId() != categoryId) {
            drawerLayout.closeDrawer(GravityCompat.START);
            Message message = handler.obtainMessage();
            message.what = UPDATE_DRAWER_CLOSE;
            message.arg1 = categoryId;
            handler.sendMessage(message);
        }
    }

    /**
     * While the panel slides up it sees the description's real scroll offset; for any downward
     * drag it is always told 0.
     */
    public class TextViewScrollableViewHelper extends ScrollableViewHelper {
        @Override public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            return (isSlidingUp)?scrollableView.getScrollY():0;
        }
    }
}
