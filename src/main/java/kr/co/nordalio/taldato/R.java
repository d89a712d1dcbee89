package kr.co.nordalio.taldato;

public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int GvrDialogTheme = 0x7f1000cb;
        public static final int NoSystemUI = 0x7f1000d3;
        public static final int UiButton = 0x7f10018d;
        public static final int VrActivityTheme = 0x7f100191;
        public static final int VrTheme = 0x7f100192;
    }

    public static final class string {
        private string() {
        }

        public static final int ALPHAVIEW_HMD_CHOICE = 0x7f0f0000;
        public static final int ALPHAVIEW_STREOMODE = 0x7f0f0001;
        public static final int ALPHAVIEW_UI_OPTION = 0x7f0f0002;
        public static final int ALPHAVIEW_VR_DR = 0x7f0f0003;
        public static final int ALPHAVIEW_VR_REPEAT = 0x7f0f0004;
        public static final int ALPHAVIEW_VR_STREAMING_CID = 0x7f0f0005;
        public static final int CUSTOMER_NAME = 0x7f0f0006;
        public static final int DEFAULT_CARDBOARD = 0x7f0f0007;
        public static final int SERVER_FAIL_CONNECT_ENG = 0x7f0f0008;
        public static final int SERVER_FAIL_CONNECT_KOR = 0x7f0f0009;
        public static final int SERVER_FAIL_EXIT_ENG = 0x7f0f000a;
        public static final int SERVER_FAIL_EXIT_KOR = 0x7f0f000b;
        public static final int SERVER_RECONNECTED_ENG = 0x7f0f000c;
        public static final int SERVER_RECONNECTED_KOR = 0x7f0f000d;
        public static final int VRBOX2P0_URI = 0x7f0f000e;
        public static final int VR_FF = 0x7f0f000f;
        public static final int VR_PAUSE = 0x7f0f0010;
        public static final int VR_RECENTER = 0x7f0f0011;
        public static final int VR_REW = 0x7f0f0012;
        public static final int VR_SLOW_NETWORK_ENG = 0x7f0f0013;
        public static final int VR_SLOW_NETWORK_EXIT_ENG = 0x7f0f0014;
        public static final int VR_SLOW_NETWORK_EXIT_KOR = 0x7f0f0015;
        public static final int VR_SLOW_NETWORK_KOR = 0x7f0f0016;
        public static final int VR_VOLUMEDOWN = 0x7f0f0017;
        public static final int VR_VOLUMEUP = 0x7f0f0018;
        public static final int app_name = 0x7f0f0040;
        public static final int back_button_content_description = 0x7f0f0042;
        public static final int cancel_button = 0x7f0f0044;
        public static final int dialog_button_got_it = 0x7f0f005b;
        public static final int dialog_button_open_help_center = 0x7f0f005c;
        public static final int dialog_message_incompatible_phone = 0x7f0f005d;
        public static final int dialog_message_no_cardboard = 0x7f0f005e;
        public static final int dialog_title = 0x7f0f005f;
        public static final int dialog_title_incompatible_phone = 0x7f0f0060;
        public static final int dialog_title_vr_core_not_enabled = 0x7f0f0061;
        public static final int dialog_title_vr_core_not_installed = 0x7f0f0062;
        public static final int dialog_title_warning = 0x7f0f0063;
        public static final int dialog_vr_core_not_enabled = 0x7f0f0064;
        public static final int dialog_vr_core_not_installed = 0x7f0f0065;
        public static final int go_to_playstore_button = 0x7f0f006a;
        public static final int go_to_vr_listeners_settings_button = 0x7f0f006b;
        public static final int gvr_vr_mode_component = 0x7f0f0070;
        public static final int no_browser_text = 0x7f0f007c;
        public static final int place_your_phone_into_cardboard = 0x7f0f0082;
        public static final int place_your_viewer_into_viewer_format = 0x7f0f0083;
        public static final int settings_button_content_description = 0x7f0f0086;
        public static final int setup_button = 0x7f0f0087;
        public static final int switch_viewer_action = 0x7f0f00c0;
        public static final int switch_viewer_prompt = 0x7f0f00c1;
        public static final int voice_command = 0x7f0f00c4;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int alignment_marker_height = 0x7f06004c;
        public static final int alignment_marker_thickness = 0x7f06004d;
        public static final int transition_bottom_bar_height = 0x7f060109;
    }

    public static final class integer {
        private integer() {
        }

        public static final int ACC_ACF_MISMATCHED_ERROR = 0x7f0a0000;
        public static final int ACC_DECRYPT_ERROR = 0x7f0a0001;
        public static final int ACC_DOWNLOAD_ERROR = 0x7f0a0002;
        public static final int ACC_LOCAL_READ_ERROR = 0x7f0a0003;
        public static final int ACC_WRONG_PARAM = 0x7f0a0004;
        public static final int CONFIG_ERROR = 0x7f0a0005;
        public static final int CONV_UI = 0x7f0a0006;
        public static final int GINI_MUSIC = 0x7f0a0007;
        public static final int HMD_OPT0 = 0x7f0a0008;
        public static final int HMD_OPT1 = 0x7f0a0009;
        public static final int HMD_VRBOX2P0 = 0x7f0a000a;
        public static final int IMPROPER_QR_PARM = 0x7f0a000b;
        public static final int KITA = 0x7f0a000c;
        public static final int MEDIA_ERROR = 0x7f0a000d;
        public static final int PLAYER_RENDERER_ERROR = 0x7f0a000e;
        public static final int SERVER_DISCONNECT_ERROR = 0x7f0a000f;
        public static final int SHINBI_APT = 0x7f0a0010;
        public static final int SLOW_NETWORK_ERROR = 0x7f0a0011;
        public static final int VOICE_UI = 0x7f0a0012;
    }

    public static final class color {
        private color() {
        }

        public static final int alignment_marker_color = 0x7f05001a;
        public static final int white_transparent = 0x7f0500c4;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ac_back_white = 0x7f070067;
        public static final int ac_fastforward = 0x7f070068;
        public static final int ac_fastforward_blue = 0x7f070069;
        public static final int ac_fastforward_red = 0x7f07006a;
        public static final int ac_pause = 0x7f07006b;
        public static final int ac_pause_blue = 0x7f07006c;
        public static final int ac_pause_red = 0x7f07006d;
        public static final int ac_play = 0x7f07006e;
        public static final int ac_play_blue = 0x7f07006f;
        public static final int ac_play_red = 0x7f070070;
        public static final int ac_recenter = 0x7f070071;
        public static final int ac_recenter_blue = 0x7f070072;
        public static final int ac_recenter_red = 0x7f070073;
        public static final int ac_rewind = 0x7f070074;
        public static final int ac_rewind_blue = 0x7f070075;
        public static final int ac_rewind_red = 0x7f070076;
        public static final int ac_volumedn = 0x7f070077;
        public static final int ac_volumedn_blue = 0x7f070078;
        public static final int ac_volumedn_red = 0x7f070079;
        public static final int ac_volumeup = 0x7f07007a;
        public static final int ac_volumeup_blue = 0x7f07007b;
        public static final int ac_volumeup_red = 0x7f07007c;
        public static final int ac_warning = 0x7f07007d;
        public static final int ac_warning2 = 0x7f07007e;
        public static final int alpha_listen2 = 0x7f07007f;
        public static final int nordalio = 0x7f070080;
        public static final int quantum_ic_close_white_24 = 0x7f0700f4;
        public static final int quantum_ic_settings_white_24 = 0x7f0700f5;
        public static final int rippleable = 0x7f0700f6;
        public static final int transition = 0x7f0700ff;
    }

    public static final class id {
        private id() {
        }

        public static final int back_button = 0x7f090025;
        public static final int d2d3button = 0x7f090042;
        public static final int d2d3layout = 0x7f090043;
        public static final int divider = 0x7f090050;
        public static final int duration_text = 0x7f090053;
        public static final int exitbutton = 0x7f09005a;
        public static final int info_image = 0x7f09007a;
        public static final int info_message_text = 0x7f09007b;
        public static final int message_view = 0x7f090092;
        public static final int playtime_text = 0x7f0900b0;
        public static final int show_info_view = 0x7f0900ef;
        public static final int transition_bottom_frame = 0x7f090137;
        public static final int transition_frame = 0x7f090139;
        public static final int transition_icon = 0x7f09013a;
        public static final int transition_question_text = 0x7f09013d;
        public static final int transition_switch_action = 0x7f09013f;
        public static final int transition_text = 0x7f090140;
        public static final int transition_top_frame = 0x7f090141;
        public static final int ui_alignment_marker = 0x7f090143;
        public static final int ui_back_button = 0x7f090144;
        public static final int ui_back_button_holder = 0x7f090145;
        public static final int ui_settings_button = 0x7f090146;
        public static final int ui_settings_button_holder = 0x7f090147;
        public static final int video_playbar_view = 0x7f09014d;
        public static final int video_ui_view = 0x7f09014e;
        public static final int voicetext = 0x7f09015a;
        public static final int vr_ff = 0x7f09015b;
        public static final int vr_pause = 0x7f09015c;
        public static final int vr_playtime_bar = 0x7f09015d;
        public static final int vr_rew = 0x7f09015e;
        public static final int vr_volume_down = 0x7f09015f;
        public static final int vr_volume_up = 0x7f090160;
    }

    public static final class layout {
        private layout() {
        }

        public static final int back_button = 0x7f0c0024;
        public static final int controller = 0x7f0c0025;
        public static final int infomessage = 0x7f0c0037;
        public static final int play_voice_view = 0x7f0c0049;
        public static final int settings_button = 0x7f0c0053;
        public static final int show_info = 0x7f0c0054;
        public static final int transition_view = 0x7f0c0056;
        public static final int ui2d = 0x7f0c0057;
        public static final int ui_layer = 0x7f0c0058;
        public static final int ui_layer_with_portrait_support = 0x7f0c0059;
    }
}
