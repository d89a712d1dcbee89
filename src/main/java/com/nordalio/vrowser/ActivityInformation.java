/*
 * Shows a list of information rows in a RecyclerView, with the kind chosen by the int code in the
 * intent extra. The licence list is filtered from the shared information list straight away.
 * Notices and FAQ are requested from the server with device headers, and the reply is received in
 * onCallBackRequest, which swaps the adapter's rows.
 */
package com.nordalio.vrowser;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalio.vrowser.Adapter.RecyclerAdapterInformation;
import com.nordalio.vrowser.Http.HttpRequestAdapter;
import com.nordalio.vrowser.Listener.DataClickEventListener;
import com.nordalio.vrowser.Listener.HttpRequestFireEventListener;
import com.nordalio.vrowser.Model.DataInformation;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Utils.CustomAppCompatActivity;

import java.util.List;

/**
 * Notice, FAQ or licence list, chosen by the INFO_TYPE code in EXTRA_INFO_TYPE. Notices and FAQ
 * come from the server; the licences are the LICENSE rows LicenseCreate made.
 */
public class ActivityInformation extends CustomAppCompatActivity implements MvConfig, DataClickEventListener, HttpRequestFireEventListener {

    private RecyclerAdapterInformation adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        GlobalApplication.setStatusColor(getWindow(), ContextCompat.getColor(getApplicationContext(), R.color.vr5));

        final RecyclerView recyclerView = findViewById(R.id.recyclerView1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new RecyclerAdapterInformation(PAGE_DIRECTION.INFORMATION, this);
        recyclerView.setAdapter(adapter);

        final TextView title = findViewById(R.id.textViewTitle);
        // A missing extra falls back to the notice list.
        final int infoType = getIntent().getIntExtra(EXTRA_INFO_TYPE, INFO_TYPE.NOTICE.rc);
        if (infoType == INFO_TYPE.LICENSE.rc) {
            title.setText(R.string.string_information_license);
            for (DataInformation info : GlobalApplication.getDataInformationList()) {
                // Only the licence rows of the shared list are copied, so any other rows it holds
                // do not show here.
                if (info.getInfo_type() == INFO_TYPE.LICENSE) adapter.mItemList.add(info);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Any code other than the LICENSE and FAQ codes gets the notice title and request.
            title.setText((infoType == INFO_TYPE.FAQ.rc) ? R.string.string_information_faq : R.string.string_information_notice);
            final HttpRequestAdapter hra = new HttpRequestAdapter(this);
            hra.setOnCallBackRequest(this);
            hra.init();
            hra.putHeader("X-Device-Model", Build.MODEL);
            hra.putHeader("X-Device-Platform", "android");
            // The callback tag chooses the server list; the empty string is passed as the
            // request's last argument.
            hra.requestData((infoType == INFO_TYPE.FAQ.rc) ? REQUEST_CALLBACK.FAQ : REQUEST_CALLBACK.NOTICE, REQUEST_TYPE.GET, "");
        }
    }

    /* Server answer: -1 with the list of rows; a failure (0) has already shown its toast. */
    @SuppressWarnings("unchecked")
    @Override public void onCallBackRequest(int ret, Object object, REQUEST_CALLBACK callback) {
        // The object is cast unchecked, so it must be a List of DataInformation; the rows replace
        // the whole list rather than being appended.
        if (ret == -1 && object != null) {
            adapter.mItemList.clear();
            adapter.mItemList.addAll((List<DataInformation>) object);
            adapter.notifyDataSetChanged();
        }
    }

    /* Rows open and close themselves in RecyclerAdapterInformation. */
    @Override public void onClickEvent(PAGE_DIRECTION pageDirection, int position, boolean isExist) { }
}
