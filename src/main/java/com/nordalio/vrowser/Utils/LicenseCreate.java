/*
 * Supplies the licence rows that ActivityInformation shows under the LICENSE type. getLicense
 * first removes any LICENSE rows and then appends one row per table entry, so calling it
 * repeatedly leaves exactly one copy of each.
 */
package com.nordalio.vrowser.Utils;

import com.nordalio.vrowser.GlobalApplication;
import com.nordalio.vrowser.Model.DataInformation;
import com.nordalio.vrowser.Model.MvConfig;

import java.util.List;

/**
 * The open-source licences of the libraries the app ships, as the LICENSE rows of the information
 * screen.
 */
public class LicenseCreate implements MvConfig {

    /**
     * Each entry holds the name, the licence and the URL, copied to subject, content and url.
     */
    private static final String[][] LICENSES = {
            {"AndroidX", "Apache License 2.0", "https://developer.android.com/jetpack/androidx"},
            {"Material Components for Android", "Apache License 2.0", "https://github.com/material-components/material-components-android"},
            {"Glide", "BSD, part MIT and Apache 2.0", "https://github.com/bumptech/glide"},
            {"Picasso", "Apache License 2.0", "https://github.com/square/picasso"},
            {"OkHttp", "Apache License 2.0", "https://github.com/square/okhttp"},
            {"AndroidSlidingUpPanel", "Apache License 2.0", "https://github.com/umano/AndroidSlidingUpPanel"},
            {"Shimmer for Android", "BSD License", "https://github.com/facebook/shimmer-android"},
            {"Kotlin", "Apache License 2.0", "https://github.com/JetBrains/kotlin"},
            {"kotlinx.coroutines", "Apache License 2.0", "https://github.com/Kotlin/kotlinx.coroutines"},
            {"Google VR SDK", "Apache License 2.0", "https://github.com/googlevr/gvr-android-sdk"}
    };

    /**
     * Replaces the LICENSE rows of GlobalApplication's information list, so running it again adds
     * no duplicates.
     */
    public static void getLicense() {
        List<DataInformation> list = GlobalApplication.getDataInformationList();
        // Edits the list getLicense obtained in place; rows of other types are kept.
        list.removeIf(info -> info.getInfo_type() == INFO_TYPE.LICENSE);
        for (int i = 0; i < LICENSES.length; i++) {
            DataInformation dataInformation = new DataInformation();
            // Ids run from 1 in table order, 1 to 10 for the ten entries.
            dataInformation.setId(i + 1);
            dataInformation.setInfo_type(INFO_TYPE.LICENSE);
            dataInformation.setSubject(LICENSES[i][0]);
            dataInformation.setContent(LICENSES[i][1]);
            dataInformation.setUrl(LICENSES[i][2]);
            list.add(dataInformation);
        }
    }
}
