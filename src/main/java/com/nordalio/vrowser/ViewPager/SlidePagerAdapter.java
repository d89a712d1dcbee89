/*
 * Pages through a looping list of media items. Each page shows a banner, the item's number and a
 * download/play button with a donut progress ring. A button tap acts on the current page's item by
 * its state: it starts a download into a free slot of the shared global task array, cancels a
 * running one, or checks the files and opens the headset player. Download results come back as
 * Messages to mHandler on the main looper, which update the page views and item state and free the
 * task slot. A bound foreground service is started with a download and unbound when one ends; the
 * static sendServiceMessage drives it through the adapter stored in instance.
 */
package com.nordalio.vrowser.ViewPager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nordalio.vrowser.ActivityHMD;
import com.nordalio.vrowser.ActivityMain;
import com.nordalio.vrowser.Adapter.SlideViewPagerAdapter;
import com.nordalio.vrowser.Dialog.PopupDialog;
import com.nordalio.vrowser.Download.VRManager;
import com.nordalio.vrowser.Download.VRTask;
import com.nordalio.vrowser.GlobalApplication;
import com.nordalio.vrowser.Listener.FinishClickEventListener;
import com.nordalio.vrowser.Model.DataAssets;
import com.nordalio.vrowser.Model.DataMedia;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.R;
import com.nordalio.vrowser.Service.WakeForegroundService;
import com.nordalio.vrowser.Utils.DonutProgress;
import com.nordalio.vrowser.Utils.Logging;
import com.nordalio.vrowser.Utils.Utils;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class SlidePagerAdapter extends SlideViewPagerAdapter implements MvConfig, FinishClickEventListener, View.OnClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    private int color_filter;
    private PopupDialog popupDialog;
    private ActivityMain main;
    /**
     * Index into main.dataMediaArrayList, already wrapped by getPosition; onClick, onFinishEvent
     * and reDrawIcon all act on this item, so it must be updated on page change before they run.
     */
    private int currentPos = 0;
    private long freeSpace = 0;
    /**
     * True only between onServiceConnected and onServiceDisconnected; UPDATE forwards progress
     * only while set, so progress sent before the bind completes is dropped.
     */
    private boolean isService = false;
    private WakeForegroundService wakeForegroundService;
    /**
     * Last adapter constructed; the static sendServiceMessage reaches the activity, service and
     * connection through it, so an adapter must exist before that method is called.
     */
    private static SlidePagerAdapter instance;

    /**
     * Service Connection
     *
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            wakeForegroundService = null;
            isService = false;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            isService = true;
            if(wakeForegroundService==null) {
                WakeForegroundService.WakeLocalBinder binder = (WakeForegroundService.WakeLocalBinder) service;
                wakeForegroundService = binder.getService();
            }
        }
    };

    /**
     * Message fields used: what is the download status, arg1 the percent done, arg2 the media id.
     * Work is posted to the UI thread, and the item at main.prevPos is tried before a full scan by
     * id.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            main.runOnUiThread(() -> {
                DataMedia dataMedia = getItemData(main.prevPos);
                if(dataMedia.getId().equals(msg.arg2)==false) {
                    dataMedia = getIdToData(msg.arg2);
                }
                if(dataMedia!=null) {
                    // The item's start-thread flag gates handling: it is cleared while the message
                    // is processed and set back only for progress updates, so a finished or failed
                    // item ignores later messages for it.
                    if(dataMedia.isStartThread()==true && dataMedia.getId().equals(msg.arg2)) {
                        ImageView btn = dataMedia.getView().findViewById(R.id.imageView2);
                        ImageView img = dataMedia.getView().findViewById(R.id.profile_image);
                        DonutProgress donutProgress = dataMedia.getView().findViewById(R.id.donut_progress);
                        dataMedia.setStartThread(false);
                        btn.setEnabled(true);
                        switch (msg.what) {
                            // The thicker ring widths mark an active download; the flag is
                            // restored so the next progress message is accepted, and the percent
                            // goes to the service notification.
                            case DOWNLOAD_UPDATED:
                                donutProgress.setProgress(msg.arg1);
                                donutProgress.setUnfinishedStrokeWidth(10.5f);
                                donutProgress.setFinishedStrokeWidth(7.875f);
                                dataMedia.setCurrent_properties(MEDIA_TYPE.DOWNLOADING);
                                dataMedia.setStartThread(true);
                                sendServiceMessage(dataMedia, msg.arg1, Actions.UPDATE);
                                break;
                            case DOWNLOAD_COMPLETE:
                                // Completion is checked against the DataMedia held by the task,
                                // not the page item; requireNonNull throws if no task with this id
                                // is left in the array.
                                DataMedia checkMedia = checkTaskDownload(msg.arg2);
                                if(SlidePagerAdapter.checkDownloadContents(Objects.requireNonNull(checkMedia))==true) {
                                    Logging.d("download finish");
                                    btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_btn_play));
                                    dataMedia.setCurrent_properties(MEDIA_TYPE.DOWNLOADED);
                                    dataMedia.setDownloaded(true);
                                    donutProgress.setProgress(0);
                                    donutProgress.setUnfinishedStrokeWidth(2.625f);
                                    donutProgress.setFinishedStrokeWidth(5.25f);
                                    img.setSelected(true);
                                    reDrawIcon();
                                } else {
                                    btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.h_down_48));
                                    dataMedia.setCurrent_properties(-2);
                                    donutProgress.setProgress(0);
                                    donutProgress.setUnfinishedStrokeWidth(2.625f);
                                    donutProgress.setFinishedStrokeWidth(5.25f);
                                    Utils.deleteDir(dataMedia.getId());
                                }
                                // Each completion unbinds the service and frees the task slot,
                                // whether or not the files passed the check.
                                sendServiceMessage(null, -1, Actions.STOP);
                                removeDownloadQueue(dataMedia);
                                btn.setEnabled(true);
                                break;
                            // Every other status is a failure: the view and state are reset and
                            // partial files deleted, then a matching toast is shown for the known
                            // codes; any other code resets silently.
                            default:
                                Logging.d("download default");
                                btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.h_down_48));
                                dataMedia.setCurrent_properties(-2);
                                donutProgress.setProgress(0);
                                donutProgress.setUnfinishedStrokeWidth(2.625f);
                                donutProgress.setFinishedStrokeWidth(5.25f);
                                Utils.deleteDir(dataMedia.getId());
                                removeDownloadQueue(dataMedia);
                                btn.setEnabled(true);
                                if(msg.what==DOWNLOAD_OVERFLOW) {
                                    GlobalApplication.setToast(Toast.makeText(main.getApplicationContext(), mContext.getString(R.string.string_common_out_of_storage), Toast.LENGTH_LONG));
                                    GlobalApplication.getToast().show();
                                } else if(msg.what==DOWNLOAD_CATEGORY_NOT_FOUND) {
                                    GlobalApplication.setToast(Toast.makeText(main.getApplicationContext(), mContext.getString(R.string.string_common_category_not_found), Toast.LENGTH_LONG));
                                    GlobalApplication.getToast().show();
                                } else if(msg.what==DOWNLOAD_CONTENTS_NOT_FOUND) {
                                    GlobalApplication.setToast(Toast.makeText(main.getApplicationContext(), mContext.getString(R.string.string_common_contents_not_found), Toast.LENGTH_LONG));
                                    GlobalApplication.getToast().show();
                                } else if(msg.what==DOWNLOAD_FAILED) {
                                    GlobalApplication.setToast(Toast.makeText(main.getApplicationContext(), mContext.getString(R.string.string_common_failure_download), Toast.LENGTH_LONG));
                                    GlobalApplication.getToast().show();
                                } else if(msg.what==DOWNLOAD_NETWORK_ERROR) {
                                    // The network error string carries a ##code placeholder that
                                    // is filled with a fixed code before display.
                                    GlobalApplication.setToast(Toast.makeText(main.getApplicationContext(), mContext.getString(R.string.string_common_error_handler_network).replace("##code","APP02"), Toast.LENGTH_LONG));
                                    GlobalApplication.getToast().show();
                                }
                                sendServiceMessage(null, -1, Actions.STOP);
                                break;
                        }
                    } else {
                        // An item whose flag was false when this message arrived gets it set
                        // instead of being handled.
                        dataMedia.setStartThread(true);
                    }
                } else {
                    // No list item has this id, so only completion is handled, through the task's
                    // own data: files are checked or deleted and the slot is freed.
                    if(msg.what==DOWNLOAD_COMPLETE) {
                        DataMedia checkMedia = checkTaskDownload(msg.arg2);
                        if(checkMedia!=null) {
                            if(SlidePagerAdapter.checkDownloadContents(checkMedia)==true) {
                                Logging.d("download finish3");
                            } else {
                                Logging.d("download cancel3");
                                Utils.deleteDir(checkMedia.getId());
                            }
                            removeDownloadQueue(checkMedia);
                            sendServiceMessage(null, -1, Actions.STOP);
                        }
                    }
                }
            });
            // Runs at once, before the posted lambda has executed.
            super.handleMessage(msg);
        }
    };

    /**
     * The context must be an ActivityMain; its list is shared with the base adapter, and the popup
     * reports its storage choice back through onFinishEvent.
     */
    public SlidePagerAdapter(Context context) {
        super(((ActivityMain)context).dataMediaArrayList);
        this.main = ((ActivityMain)context);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        color_filter = ContextCompat.getColor(mContext, R.color.vr4_50);
        popupDialog = new PopupDialog(mContext);
        popupDialog.setOnFinishClickEvent(this);
        instance = this;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An empty list adds no page and returns null.
        if (main.dataMediaArrayList.size() == 0) return null;

        final int itemPosition = position % main.dataMediaArrayList.size();
        View view = inflater.inflate(R.layout.activity_media, container, false);
        Logging.e("##instantiateItem itemPosition:%d", itemPosition);

        final ShimmerFrameLayout shimmer_media_view = view.findViewById(R.id.shimmer_media_view);
        shimmer_media_view.startShimmer();

        DataMedia dataMedia = main.dataMediaArrayList.get(itemPosition);

        final ImageView img = view.findViewById(R.id.profile_image);
        img.setSelected(false);

        final RelativeLayout relativeLayout1 = view.findViewById(R.id.relativeLayout1);
        // Posted so the width is read after layout has measured the container; the image then
        // matches its width.
        relativeLayout1.post(() -> setLayoutParamsW(img, relativeLayout1.getWidth()));

        final TextView no = view.findViewById(R.id.textView1);
        no.setText(String.format("%d", itemPosition+1));


        // Only http(s) banners are loaded. On Wi-Fi the cache entry is dropped first, so a fresh
        // copy is fetched. The image stays hidden until onSuccess; on error the shimmer keeps
        // running.
        if(dataMedia.getBanner().equals("")==false && dataMedia.getBanner().startsWith("http")) {
            if(GlobalApplication.isWifiConnect()==true) {
                Picasso.get().invalidate(dataMedia.getBanner());
            }
            img.setVisibility(View.GONE);
            Picasso.get().load(dataMedia.getBanner()).centerCrop().resize(400,600).into(img, new Callback() {
                @Override
                public void onSuccess() {
                    shimmer_media_view.setVisibility(View.GONE);
                    shimmer_media_view.stopShimmer();
                    img.setVisibility(View.VISIBLE);
                    img.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_v));
                }
                @Override
                public void onError(Exception e) {
                }
            });
        }
        // Ties this page view to the item; the handler, reDrawIcon and onClick find its widgets
        // through it, so the view built last for an item is the one updated.
        dataMedia.setView(view);


        ImageView download = view.findViewById(R.id.imageView2);
        // One listener serves every page's button; onClick acts on currentPos, not on the view
        // that was tapped.
        download.setOnClickListener(this);

        final DonutProgress donutProgress = view.findViewById(R.id.donut_progress);
        donutProgress.setMax(100);

        // The tag uses the raw pager position, not the wrapped item index.
        view.setTag("view_pager_tags" + position);
        container.addView(view);
        reDrawIcon();
        return view;
    }

    /**
     * Finds the item's folder with Utils.checkAllStorageContents. It returns true only if the
     * folder exists, the asset list is not empty, and every asset file exists with exactly its
     * listed length. With 3 assets where the second differs in size, it returns false at once;
     * with no assets, false.
     */
    public static boolean checkDownloadContents(DataMedia dataMedia) {
        boolean complete = false;
        int cnt = 0;
        String prePath = Utils.checkAllStorageContents(dataMedia.getId());
        if (prePath != null && (new File(prePath)).isDirectory()) {
            List<DataAssets> dataAssetsList = dataMedia.getDataAssetsList();
            for (DataAssets assets : dataAssetsList) {
                File file = new File(prePath+"/"+assets.getName());
                if (!file.exists() || assets.getLength()!=file.length()) {
                    return complete;
                }
                cnt++;
            }
            if (cnt > 0) {
                complete = true;
            }
        }
        return complete;
    }

    public DataMedia getItemData(int itemPosition) {
        // With no items a new empty DataMedia is returned instead of null; otherwise the index
        // wraps like instantiateItem.
        if(main.dataMediaArrayList==null || main.dataMediaArrayList.size()<=0) return new DataMedia();
        return main.dataMediaArrayList.get(itemPosition % main.dataMediaArrayList.size());
    }

    /**
     * Linear scan comparing ids; null when none matches.
     */
    public DataMedia getIdToData(final int id) {
        for(DataMedia data : main.dataMediaArrayList) {
            if(data.getId().equals(id)) {
                return data;
            }
        }
        return null;
    }

    /**
     * The float width is truncated to an int before being applied.
     */
    private void setLayoutParamsW(View view, float width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) width;
        view.setLayoutParams(params);
    }

    /**
     * Same as the width setter, for height.
     */
    private void setLayoutParamsH(View view, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) height;
        view.setLayoutParams(params);
    }

    /**
     * Has a side effect: the wrapped index becomes currentPos. The list must not be empty, or the
     * modulo divides by zero.
     */
    public int getPosition(int position) {
        currentPos = position % main.dataMediaArrayList.size();
        return currentPos;
    }

    /**
     * Redraws only the current page's button. Selection and the remove button are reset, then a
     * downloaded item gets the play icon. An item still marked downloading and started, but with
     * no task left in the array, returns to state 1 and gets play if it was downloaded. A
     * still-started item ends with the close icon, overriding the earlier choice.
     */
    public void reDrawIcon() {
        main.runOnUiThread(() -> {
            DataMedia dataMedia = getItemData(currentPos);
            if(dataMedia.getView()!=null) {
                ImageView btn = dataMedia.getView().findViewById(R.id.imageView2);
                ImageView img = dataMedia.getView().findViewById(R.id.profile_image);
                img.setSelected(false);
                main.visibleRemoveButton(false);
                if (dataMedia.isDownloaded()==true && dataMedia.getCurrent_properties() == MEDIA_TYPE.DOWNLOADED) {
                    dataMedia.setCurrent_properties(MEDIA_TYPE.DOWNLOADED);
                    btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_btn_play));
                    img.setSelected(true);
                    main.visibleRemoveButton(true);
                } else {
                    btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.h_down_48));
                    if(isTaskDownload(dataMedia.getId())==false && dataMedia.getCurrent_properties()==MEDIA_TYPE.DOWNLOADING && dataMedia.isStartThread()==true) {
                        dataMedia.setCurrent_properties(1);
                        dataMedia.setStartThread(false);
                        if(dataMedia.isDownloaded()==true) {
                            dataMedia.setCurrent_properties(MEDIA_TYPE.DOWNLOADED);
                            btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_btn_play));
                            img.setSelected(true);
                            main.visibleRemoveButton(true);
                        }
                    }
                }
                if(dataMedia.isStartThread()==true) {
                    btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.baseline_close_white_18));
                }
                checkDownloadContents(dataMedia);
            }
        });
    }

    /**
     * Scans only non-null slots of the shared task array for a matching id.
     */
    private boolean isTaskDownload(int id) {
        boolean found = false;
        VRTask[] vrTasks = GlobalApplication.getVrTasks();
        for (VRTask vrTask : vrTasks) {
            if (vrTask != null) {
                if(vrTask.getMediaData().getId().equals(id)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Returns the task's own DataMedia, which may be a different object from the list item with
     * the same id.
     */
    private DataMedia checkTaskDownload(int id) {
        DataMedia dataMedia = null;
        VRTask[] vrTasks = GlobalApplication.getVrTasks();
        for (VRTask vrTask : vrTasks) {
            if (vrTask != null) {
                if(vrTask.getMediaData().getId().equals(id)) {
                    dataMedia = vrTask.getMediaData();
                    break;
                }
            }
        }
        return dataMedia;
    }

    /**
     * True when any slot is empty; the array length thus caps how many downloads run at once.
     */
    public static boolean isDownloadQueue() {
        boolean free = false;
        VRTask[] vrTasks = GlobalApplication.getVrTasks();
        for (VRTask vrTask : vrTasks) {
            if (vrTask == null) {
                free = true;
                break;
            }
        }
        return free;
    }

    /**
     * Index of the first empty slot, or -1 when all are taken; onFinishEvent writes to this index,
     * so a free slot must be confirmed first, as onClick does through isDownloadQueue.
     */
    private int getDownloadQueue() {
        int slot = -1;
        for (int i = 0; i < GlobalApplication.getVrTasks().length; i++) {
            if (GlobalApplication.getVrTasks()[i] == null) {
                slot = i;
                break;
            }
        }
        return slot;
    }

    /**
     * Stops only the first task with a matching id through VRManager, then empties its slot so a
     * new download can use it.
     */
    public static void removeDownloadQueue(DataMedia dataMedia) {
        for(int i = 0; i < GlobalApplication.getVrTasks().length; i++) {
            VRTask task = GlobalApplication.getVrTasks()[i];
            if (task!=null) {
                if(task.getMediaData().getId().equals(dataMedia.getId())) {
                    VRManager.removeDownload(task, dataMedia);
                    GlobalApplication.getVrTasks()[i] = null;
                    Logging.d("STOP THREAD: %d, %d, %s", VRManager.getThreadCount(), dataMedia.getId(), dataMedia.getTitle());
                    break;
                }
            }
        }
    }

    /**
     * Does nothing unless GlobalApplication is initialised. START binds with auto-create; UPDATE
     * forwards progress once bound; STOP first calls the disconnect callback itself, since
     * unbindService does not, then unbinds.
     */
    public static void sendServiceMessage(DataMedia dataMedia, int current, Actions actions) {
        if(GlobalApplication.isInit()==true) {
            switch (actions) {
                case START: {
                    Intent intent = new Intent(instance.main, WakeForegroundService.class);
                    instance.main.bindService(intent, instance.mServiceConnection, Context.BIND_AUTO_CREATE);
                    break;
                }
                case UPDATE: {
                    if (instance.isService == true) {
                        instance.wakeForegroundService.updateNotificationProgress(dataMedia, current);
                    }
                    break;
                }
                case STOP:
                    // The running-service check lets STOP unbind even when the connected flag is
                    // already false.
                    if (instance.isService == true || instance.isMyServiceRunning(WakeForegroundService.class) == true) {
                        instance.mServiceConnection.onServiceDisconnected(null);
                        instance.main.unbindService(instance.mServiceConnection);
                    }
                    break;
            }
        } else {
            Logging.d("#destroy all of things");
        }
    }

    /**
     * Matches running services by class name through ActivityManager.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The button stays disabled while the tap is handled and is enabled again at the end.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView2) {
            main.runOnUiThread(() -> {
                DataMedia dataMedia = getItemData(currentPos);
                ImageView btn = dataMedia.getView().findViewById(R.id.imageView2);
                btn.setEnabled(false);
                Logging.d("current pos:%d, %s", currentPos, dataMedia);
                switch (dataMedia.getCurrent_properties()) {
                    case 1:
                    // States 1 and -2 both take the start path. It needs a free slot and an item
                    // not already started; with the Wi-Fi-only option on it also needs Wi-Fi. If
                    // contents can go to the SD card the popup asks for the storage, otherwise
                    // internal storage is used at once.
                    case -2:
                        if (isDownloadQueue()==true) {
                            if(dataMedia.isStartThread()==false) {
                                if(GlobalApplication.isOpt_wifi()==true) {
                                    if(GlobalApplication.isWifiConnect()==false) {
                                        GlobalApplication.setToast(Toast.makeText(mContext, mContext.getString(R.string.string_drawerlayout_wifi_only), Toast.LENGTH_LONG));
                                        GlobalApplication.getToast().show();
                                    } else {
                                        if(Utils.isDownloadContentsSDCard()==true) {
                                            popupDialog.showDialog(POPUP_TYPE.CONTENTS, true);
                                        } else {
                                            onFinishEvent(false);
                                        }
                                    }
                                } else {
                                    if(Utils.isDownloadContentsSDCard()==true) {
                                        popupDialog.showDialog(POPUP_TYPE.CONTENTS, true);
                                    } else {
                                        onFinishEvent(false);
                                    }
                                }
                            }
                        } else {
                            GlobalApplication.setToast(Toast.makeText(mContext, mContext.getString(R.string.string_common_max_download_count), Toast.LENGTH_LONG));
                            GlobalApplication.getToast().show();
                        }
                        break;
                    // Cancel: the icon is reset and the task stopped and removed from its slot;
                    // the item's state and flag are left for the handler to change.
                    case MEDIA_TYPE.DOWNLOADING:
                        btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.h_down_48));
                        removeDownloadQueue(dataMedia);
                        break;
                    case MEDIA_TYPE.DOWNLOADED:
                        // Files are checked again before playback; the player gets the content
                        // folder path and is started with request code 1004.
                        if (SlidePagerAdapter.checkDownloadContents(dataMedia) == true) {
                            Intent intent = new Intent(mContext, ActivityHMD.class);
                            intent.putExtra("syncVrDirID", Utils.checkAllStorageContents(getItemData(currentPos).getId()));
                            intent.putExtra("avStreamDownload", true);
                            main.startActivityForResult(intent, 1004);
                        } else {
                            GlobalApplication.setToast(Toast.makeText(mContext, mContext.getString(R.string.string_common_file_check), Toast.LENGTH_LONG));
                            GlobalApplication.getToast().show();
                        }
                        break;
                }
                btn.setEnabled(true);
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the item still holds it through setView.
        container.removeView((View) object);
    }

    @Override
    public void onFinishEvent(boolean external) {
        Logging.d("onFinishEvent b:"+external);
        DataMedia dataMedia = getItemData(currentPos);
        dataMedia.setStartThread(true);
        dataMedia.setPath(Utils.downloadContentsRoot(external==true?CONTENTS_DOWNLOAD_TYPE.EXTERNAL:CONTENTS_DOWNLOAD_TYPE.INTERNAL, dataMedia.getId()));
        ImageView btn = dataMedia.getView().findViewById(R.id.imageView2);
        btn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.baseline_close_white_18));
        sendServiceMessage(null, -1, Actions.START);
        dataMedia.setFreeSpace(Utils.getFreeInternalBytes(external==true?CONTENTS_DOWNLOAD_TYPE.EXTERNAL:CONTENTS_DOWNLOAD_TYPE.INTERNAL));
        VRTask vrTask = VRManager.startDownload(dataMedia, mHandler);
        GlobalApplication.getVrTasks()[getDownloadQueue()] = vrTask;
        Logging.d("START THREAD: %d, %d", VRManager.getThreadCount(), dataMedia.getId());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page when the data set changes, so each
        // item's view is rebuilt.
        return POSITION_NONE;
    }

}
