package com.nordalio.vrowser.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nordalio.vrowser.Listener.FinishClickEventListener;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.R;

/**
 * Question dialog with two buttons: the first answers onFinishEvent(false), the second
 * onFinishEvent(true). Back or a touch outside only closes it, without an answer.
 * HMD: install Google VR Services? DELETE: delete the downloaded video? CONTENTS: store the
 * download on internal storage (false) or the SD card (true)?
 */
public class PopupDialog extends Dialog implements MvConfig, View.OnClickListener {

    private POPUP_TYPE popup_type;
    private FinishClickEventListener mListener;
    private TextView textView;
    private Button[] buttons = new Button[2];

    public PopupDialog(Context context) {
        super(context);
        // Android requires window features to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_dialog);
        textView = findViewById(R.id.textViewPopup);
        // buttons[1] is compared by reference in onClick to give the true answer.
        buttons[0] = findViewById(R.id.buttonPopup1); buttons[1] = findViewById(R.id.buttonPopup2);
        buttons[0].setOnClickListener(this); buttons[1].setOnClickListener(this);
    }

    public void setOnFinishClickEvent(FinishClickEventListener listener) {
        this.mListener = listener;
    }

    public POPUP_TYPE getPopup_type() {
        return popup_type;
    }

    /**
     * cancelable: whether back or a touch outside may close the dialog without an answer.
     */
    public void showDialog(POPUP_TYPE popup_type, boolean cancelable) {
        // Kept so the listener can call getPopup_type to learn which question was answered, since
        // onFinishEvent carries only a boolean.
        this.popup_type = popup_type;
        // Any other type keeps the texts of the previous show.
        switch (popup_type) {
            case HMD:
                textView.setText(R.string.string_popup_hmd);
                buttons[0].setText(R.string.string_popup_cancel); buttons[1].setText(R.string.string_popup_install);
                break;
            case DELETE:
                textView.setText(R.string.string_popup_delete);
                buttons[0].setText(R.string.string_popup_cancel); buttons[1].setText(R.string.string_popup_delete_ok);
                break;
            case CONTENTS:
                textView.setText(R.string.string_popup_contents);
                buttons[0].setText(R.string.string_popup_internal); buttons[1].setText(R.string.string_popup_sdcard);
                break;
        }
        // Set on every show, so a reused dialog takes the latest value.
        setCancelable(cancelable);
        show();
    }

    @Override
    public void onClick(View view) {
        // Dismiss first, so the listener may show this dialog again.
        dismiss();
        // setOnFinishClickEvent must have been called before a button is clicked.
        mListener.onFinishEvent(view == buttons[1]);
    }
}
