package com.talletia.updateofapp;

public final class R {
    public static final class anim {
        public static final int dialog_exit_anim = 2131034128;
        public static final int dialog_in_anim = 2131034129;
    }

    public static final class attr {
        public static final int mhv_HeightDimen = 2130772257;
        public static final int mhv_HeightRatio = 2130772256;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296280;
        public static final int activity_vertical_margin = 2131296350;
    }

    public static final class drawable {
        public static final int button_background = 2130837600;
        public static final int button_bg_normal = 2130837601;
        public static final int button_bg_press = 2130837602;
        public static final int checkbox_background = 2130837603;
        public static final int dialog_bgl = 2130837612;
        public static final int media_img_fullscreen_checked = 2130837615;
        public static final int media_unselected = 2130837616;
    }

    public static final class id {
        public static final int action_settings = 2131690071;
        public static final int bottom = 2131689557;
        public static final int download_filename_text = 2131689956;
        public static final int download_nofitication = 2131689954;
        public static final int ignore_update_textView = 2131690026;
        public static final int ignore_version_checkBox = 2131690025;
        public static final int main_button1 = 2131690072;
        public static final int notification_imageView = 2131689955;
        public static final int progressBar1 = 2131689958;
        public static final int progress_percentage = 2131689959;
        public static final int scrollView = 2131689614;
        public static final int textView1 = 2131689957;
        public static final int top = 2131689563;
        public static final int update_btn_cancel = 2131690027;
        public static final int update_btn_ok = 2131690028;
        public static final int update_title_textView = 2131690022;
        public static final int update_version_content_text = 2131690024;
        public static final int vu_new_feature_textView = 2131690023;
    }

    public static final class layout {
        public static final int activity_main = 2130968620;
        public static final int down_load_app_notification = 2130968649;
        public static final int update_version_of_app_dialog = 2130968682;
    }

    public static final class menu {
        public static final int main = 2131755008;
    }

    public static final class string {
        public static final int download_fail = 2131230739;
        public static final int error_networkanormal = 2131230740;
        public static final int ignore_version = 2131230741;
        public static final int prepare_download = 2131230742;
        public static final int update_btn_cancel = 2131230743;
        public static final int update_btn_ok = 2131230744;
        public static final int update_title_txtvew = 2131230745;
        public static final int vu_new_feature = 2131230746;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361804;
        public static final int AppTheme = 2131361945;
        public static final int transparentFrameWindowStyle = 2131362183;
        public static final int updateVersionDialogAnimstyle = 2131362184;
    }

    public static final class styleable {
        public static final int[] MaxHeightView = {2130772256, 2130772257};
        public static final int MaxHeightView_mhv_HeightDimen = 1;
        public static final int MaxHeightView_mhv_HeightRatio = 0;
    }
}
