/*
 * An ImageView that holds a DataMedia item and a Handler, with helpers over the task array shared
 * through GlobalApplication.getVrTasks(), where a null slot means free. The helpers test for a
 * free slot, find the first one, clear the slot whose task has a given media id, and build a
 * per-media download folder from the stored DataMedia.
 */
package com.nordalio.vrowser.Utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nordalio.vrowser.Download.VRManager;
import com.nordalio.vrowser.Download.VRTask;
import com.nordalio.vrowser.GlobalApplication;
import com.nordalio.vrowser.Model.DataMedia;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.R;

public class CustomImageView extends ImageView implements MvConfig {

    private DataMedia mDataMedia;
    private Handler mHandler;

    private VRTask mVRTask;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DataMedia getDataMedia() {
        return mDataMedia;
    }

    /**
     * getDownloadPath reads mDataMedia, so this must be called before it.
     */
    public void setDataMedia(DataMedia data, Handler handler) {
        mDataMedia = data;
        mHandler = handler;
    }

    /**
     * Returns true at the first null slot; an array with no null slots, or no slots at all, gives
     * false.
     */
    private boolean isDownloadQueue() {
        for(VRTask task : GlobalApplication.getVrTasks()) {
            if(task == null) return true;
        }

        return false;
    }

    /**
     * Index of the first null slot, or -1 when every slot is taken; for example [task, null, null]
     * gives 1.
     */
    private int getDownloadQueue() {
        for(int i = 0; i < GlobalApplication.getVrTasks().length; i++) {
            if(GlobalApplication.getVrTasks()[i] == null) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches by id with equals, asks VRManager to remove that download, then nulls the slot so
     * getDownloadQueue can hand it out again; only the first matching slot is cleared.
     */
    private void removeDownloadQueue(DataMedia data) {
        for(int i = 0; i < GlobalApplication.getVrTasks().length; i++) {
            VRTask task = GlobalApplication.getVrTasks()[i];
            if(task != null) {
                if (task.getMediaData().getId().equals(data.getId())) {
                    VRManager.removeDownload(task, data);

                    // 작업 스레드 초기화
                    GlobalApplication.getVrTasks()[i] = null;

                    Logging.d("STOP THREAD: %d, %d, %s", VRManager.getThreadCount(), data.getId(), data.getTitle());
                    break;
                }
            }
        }
    }

    /**
     * Builds <external files dir>/<app name>/Contents_<media id>, one folder per media id.
     */
    private String getDownloadPath() {
        return new StringBuffer()
                .append(getContext().getExternalFilesDir(null).getPath())
                .append("/")
                .append(getContext().getString(R.string.app_name))
                .append("/")
                .append("Contents_")
                .append(mDataMedia.getId())
                .toString();
    }
}
