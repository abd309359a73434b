package com.ralnevex.rtfa;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int circleCrop = 2130771973;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
    }

    public static final class color {
        public static final int colorAccent = 2131230720;
        public static final int colorPrimary = 2131230721;
        public static final int colorPrimaryDark = 2131230722;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
        public static final int fab_margin = 2131165186;
    }

    public static final class drawable {
        public static final int a2_rt = 2130837504;
        public static final int a3_kit = 2130837505;
        public static final int ib00 = 2130837506;
        public static final int ib01 = 2130837507;
        public static final int ib_cam_down = 2130837508;
        public static final int ib_cam_left = 2130837509;
        public static final int ib_cam_right = 2130837510;
        public static final int ib_cam_up = 2130837511;
        public static final int ib_light_pos = 2130837512;
        public static final int ib_scene = 2130837513;
        public static final int ib_textures = 2130837514;
    }

    public static final class id {
        public static final int adjust_height = 2131492864;
        public static final int adjust_width = 2131492865;
        public static final int frame = 2131492867;
        public static final int none = 2131492866;
        public static final int tvInfo_1 = 2131492868;
        public static final int tvInfo_2 = 2131492869;
        public static final int tvInfo_3 = 2131492870;
        public static final int tvInfo_bar = 2131492871;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296256;
    }

    public static final class layout {
        public static final int activity_main = 2130968576;
        public static final int activity_main2 = 2130968577;
        public static final int activity_main3 = 2130968578;
    }

    public static final class menu {
        public static final int menu_main = 2131427328;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class raw {
        public static final int cs = 2131034112;
        public static final int fs = 2131034113;
        public static final int tex_01 = 2131034114;
        public static final int tex_02 = 2131034115;
        public static final int tex_03 = 2131034116;
        public static final int tex_04 = 2131034117;
        public static final int vs = 2131034118;
    }

    public static final class string {
        public static final int accept = 2131099649;
        public static final int action_settings = 2131099650;
        public static final int app_name = 2131099651;
        public static final int auth_google_play_services_client_facebook_display_name = 2131099652;
        public static final int auth_google_play_services_client_google_display_name = 2131099653;
        public static final int common_google_play_services_unknown_issue = 2131099648;
        public static final int create_calendar_message = 2131099654;
        public static final int create_calendar_title = 2131099655;
        public static final int decline = 2131099656;
        public static final int store_picture_message = 2131099657;
        public static final int store_picture_title = 2131099658;
        public static final int title_activity_main2 = 2131099659;
        public static final int title_activity_main3 = 2131099660;
    }

    public static final class style {
        public static final int AppTheme = 2131361792;
        public static final int Theme_IAPTheme = 2131361793;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
