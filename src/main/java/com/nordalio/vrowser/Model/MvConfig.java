/*
 * Gathers app-wide constants and small enums: string keys sharing the vrowser. prefix, the storage
 * permissions to request, integer message and status codes, network limits, scale factors, and
 * enums naming request kinds, HTTP methods, pages, popups and info types. It extends HttpKeyValue,
 * so one implements clause gives a type both sets of constants. The only logic sits in
 * REQUEST_CALLBACK and REQUEST_TYPE, which turn an enum into a path or method text and an int back
 * into an enum.
 */
package com.nordalio.vrowser.Model;

import android.Manifest;

public interface MvConfig extends HttpKeyValue {

    /**
     * All eight keys share the vrowser. prefix and hold distinct values; a new one needs a value
     * not used by the others.
     */
    public static final String EXTRA_MEDIA_ITEM = "vrowser.media_item";
    public static final String EXTRA_SVR_P1 = "vrowser.p1";
    public static final String EXTRA_SVR_P2 = "vrowser.p2";
    public static final String EXTRA_SVR_P3 = "vrowser.p3";
    public static final String EXTRA_SVR_P4 = "vrowser.p4";
    public static final String EXTRA_PERMISSION = "vrowser.permmission";
    public static final String EXTRA_MEDIA_ID = "vrowser.media_id";
    public static final String EXTRA_INFO_TYPE = "vrowser.info_type";

    /**
     * final fixes the array reference only; its two entries could still be overwritten through it,
     * so treat the array as read-only.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final int MY_PERMISSION_REQUEST = 10010;

    public static final long INTRO_TIME = 2000;

    public static final int UPDATE_MAIN_INIT = 12204;
    public static final int UPDATE_MAIN_BANNER = 12205;
    public static final int UPDATE_OFFLINE = 12206;
    public static final int UPDATE_DRAWER_CLOSE = 12207;


    public static final int HMD_OPT0 = 0;
    public static final int HMD_OPT1 = 1;
    public static final int CUSTOMER_KITA = 2;


    public static final String GOOGLE_VR_SERVICES = "com.google.vr.vrcore";

    public static final String TAG = "VROWSER";
    public static final int CONNECT_TIMEOUT = 5;
    public static final int READ_TIMEOUT = 60;
    public static final int WRITE_TIMEOUT = 5;
    public static final int MAX_ITEMS_PER_REQUEST = 20;
    public static final String RELEASE_HOST = "https://content-host.example/";

    public static final long SIMULATED_LOADING_TIME_IN_MS = 100;

    /**
     * Status codes split by sign: canceled, failed, overflow, the two not-found codes and network
     * error are negative (-1 to -6), while started, complete, updated and task complete are
     * positive (1 to 4), with 0 unused, so code < 0 picks out the first group.
     */
    public static final int DOWNLOAD_CANCELED = -2;
    public static final int DOWNLOAD_FAILED = -1;
    public static final int DOWNLOAD_STARTED = 1;
    public static final int DOWNLOAD_COMPLETE = 2;
    public static final int DOWNLOAD_OVERFLOW = -3;
    public static final int DOWNLOAD_CONTENTS_NOT_FOUND = -4;
    public static final int DOWNLOAD_CATEGORY_NOT_FOUND = -5;
    public static final int DOWNLOAD_NETWORK_ERROR = -6;
    public static final int DOWNLOAD_UPDATED = 3;
    public static final int TASK_COMPLETE = 4;


    public static final String ALPHAVIEW_VR_STREAMING = "syncStream";
    public static final String ALPHAVIEW_VR_DR = "syncVrDirID";
    public static final String ALPHAVIEW_CUSTOMER_NAME = "CustomerName";
    public static final String ALPHAVIEW_FILE_STREAMING_OR_DOWNLOAD = "avStreamDownload";
    public static final String ALPHAVIEW_VR_ERROR = "syncError";
    public static final String ALPHAVIEW_VR_REPEAT = "syncVrRepeat";
    public static final String ALPHAVIEW_HMD_CHOICE = "avHMDChoice";

    public static final int REQUEST_CODE_VR_RUN = 101;


    /**
     * Evaluated as a float constant expression: 1f - 0.9f comes to about 0.100000024, not exactly
     * 0.1.
     */
    public static final float SMALL_SCALE = 0.9f;
    public static final float BIG_SCALE = 1f;
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    public static final float SLIDE_MAIN = 0.6f;
    public static final float SLIDE_CHILD = 0.25f;

    public static final int BOARD_WIDTH = 400;
    public static final int BOARD_HEIGHT = 600;

    /**
     * Each kind carries a distinct code rc from 1 to 12; valueOf(int) maps a code back to its
     * kind.
     */
    public enum REQUEST_CALLBACK {
        NULL_LIST(1),
        CATEGORIES(2),
        CATEGORIES_DETAIL(3),
        CONTENTS_NEW(4),
        CONTENTS_DETAIL(5),
        NOTICE(6),
        FAQ(7),
        USER(8),
        SERIAL(9),
        EMAIL(10),
        CONFIRM(11),
        CHECK(12);

        public int rc;

        REQUEST_CALLBACK(int rc) {
            this.rc = rc;
        }

        /**
         * Starts from /contents/categories and overwrites it per case, so CATEGORIES, NULL_LIST
         * and USER, which have no case, all get that path. The two detail paths contain the
         * literal token ##id, returned unreplaced. Passing null throws NullPointerException at the
         * switch.
         */
        public static String valueOfStr(REQUEST_CALLBACK rcallback) {
            String ret = "/contents/categories";
            switch (rcallback) {
                case CONTENTS_NEW:
                    ret = "/contents/new";
                    break;
                case CATEGORIES_DETAIL:
                    ret = "/contents/categories/##id";
                    break;
                case CONTENTS_DETAIL:
                    ret = "/contents/##id";
                    break;
                case NOTICE:
                    ret = "/posts/notice";
                    break;
                case FAQ:
                    ret = "/posts/faq";
                    break;
                case SERIAL:
                    ret = "/registry/serial";
                    break;
                case EMAIL:
                    ret = "/registry/email";
                    break;
                case CONFIRM:
                    ret = "/registry/confirm";
                    break;
                case CHECK:
                    ret = "/registry/check";
                    break;
            }
            return ret;
        }

        /**
         * Scans the constants in declaration order and returns the first with a matching rc, e.g.
         * 5 gives CONTENTS_DETAIL; an unknown code such as 0 or 13 gives NULL_LIST rather than
         * null or an exception. values() returns a fresh array on each call, so one lookup builds
         * several.
         */
        public static REQUEST_CALLBACK valueOf(int rc) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].rc == rc)
                    return values()[i];
            }
            return NULL_LIST;
        }
    }

    public enum REQUEST_TYPE {
        GET,
        POST,
        PUT,
        DELETE;

        /**
         * Overloads the built-in valueOf(String) by parameter type; each branch returns the same
         * text as the constant's name(), and a null argument throws NullPointerException at the
         * switch.
         */
        public static String valueOf(REQUEST_TYPE rt) {
            String ret = "";
            switch (rt) {
                case GET:
                    ret = "GET";
                    break;
                case POST:
                    ret = "POST";
                    break;
                case PUT:
                    ret = "PUT";
                    break;
                case DELETE:
                    ret = "DELETE";
                    break;
            }
            return ret;
        }
    }

    public enum Actions {
        START,
        STOP,
        UPDATE
    }

    public enum PAGE_DIRECTION {
        INTRO(1),
        MAIN(2),
        CATEGORIES(3),
        CATEGORY(4),
        FRAGMENT_MEDIA(5),
        CONTENTS(6),
        INFORMATION(7);

        public int rc;

        PAGE_DIRECTION(int rc) {
            this.rc = rc;
        }
    }

    public enum POPUP_TYPE {
        CONTENTS,
        PERMISSION,
        NETWORK,
        DELETE,
        NFC,
        VIDEO,
        DOWNLOAD,
        VERSION, EMAIL, HMD
    }

    public enum INFO_TYPE {
        NOTICE(1),
        FAQ(2),
        LICENSE(3);

        public int rc;

        INFO_TYPE(int rc) {
            this.rc = rc;
        }
    }

    public enum CONTENTS_DOWNLOAD_TYPE {
        INTERNAL,
        EXTERNAL
    }

}
