package com.talletia.iptvclient.android.androidsdk;

public final class R {
    public static final class styleable {
        public static int[] AbsHListView = {16843009, 16843051, 16843004, 16843003, 16843006, 16843313, R.attr.hlv_stackFromRight, R.attr.hlv_transcriptMode};
        public static int[] CustomAbsSpinner = {R.attr.entries};
        public static int[] EcoGallery = {R.attr.animationDuration, R.attr.gravity, R.attr.spacing, R.attr.unselectedAlpha};
        public static int[] HListView = {16843049, 16842930, R.attr.hlv_dividerWidth, R.attr.hlv_footerDividersEnabled, R.attr.hlv_headerDividersEnabled, R.attr.hlv_measureWithChild, R.attr.hlv_overScrollFooter, R.attr.hlv_overScrollHeader};
        public static int HListView_android_divider = 0;
        public static int HListView_android_entries = 1;
        public static int HListView_hlv_dividerWidth = 2;
        public static int HListView_hlv_footerDividersEnabled = 3;
        public static int HListView_hlv_headerDividersEnabled = 4;
        public static int HListView_hlv_measureWithChild = 5;
        public static int HListView_hlv_overScrollFooter = 6;
        public static int HListView_hlv_overScrollHeader = 7;
        public static int[] ProgressBar = {16843062, 16843040, 16843039, 16843072, 16843071, 16843063, 16843068, 16843064};
        public static int ProgressBar_android_max = 0;
        public static int ProgressBar_android_maxHeight = 1;
        public static int ProgressBar_android_maxWidth = 2;
        public static int ProgressBar_android_minHeight = 3;
        public static int ProgressBar_android_minWidth = 4;
        public static int ProgressBar_android_progress = 5;
        public static int ProgressBar_android_progressDrawable = 6;
        public static int ProgressBar_android_secondaryProgress = 7;
        public static int[] SeekBar = {16843074, 16843075};
        public static int[] Theme = {16842803};
        public static int Theme_android_disabledAlpha = 0;
        public static int AbsHListView_android_cacheColorHint = 0;
        public static int AbsHListView_android_choiceMode = 1;
        public static int AbsHListView_android_drawSelectorOnTop = 2;
        public static int AbsHListView_android_listSelector = 3;
        public static int AbsHListView_android_scrollingCache = 4;
        public static int AbsHListView_android_smoothScrollbar = 5;
        public static int AbsHListView_hlv_stackFromRight = 6;
        public static int AbsHListView_hlv_transcriptMode = 7;
        public static int CustomAbsSpinner_entries = 0;
        public static int EcoGallery_animationDuration = 0;
        public static int EcoGallery_gravity = 1;
        public static int EcoGallery_spacing = 2;
        public static int EcoGallery_unselectedAlpha = 3;
        public static int SeekBar_android_thumb = 0;
        public static int SeekBar_android_thumbOffset = 1;
    }

    public static final class attr {
        public static int animationDuration = 2130968577;
        public static int customAbsSpinnerStyle = 2130968578;
        public static int ecoGalleryStyle = 2130968579;
        public static int entries = 2130968580;
        public static int gravity = 2130968581;
        public static int hlv_absHListViewStyle = 2130968582;
        public static int hlv_dividerWidth = 2130968583;
        public static int hlv_footerDividersEnabled = 2130968584;
        public static int hlv_headerDividersEnabled = 2130968585;
        public static int hlv_listPreferredItemWidth = 2130968586;
        public static int hlv_listViewStyle = 2130968587;
        public static int hlv_measureWithChild = 2130968588;
        public static int hlv_overScrollFooter = 2130968589;
        public static int hlv_overScrollHeader = 2130968590;
        public static int hlv_stackFromRight = 2130968591;
        public static int hlv_transcriptMode = 2130968592;
        public static int spacing = 2130968593;
        public static int unselectedAlpha = 2130968594;
    }

    public static final class id {
        public static int alwaysScroll = 2131492865;
        public static int disabled = 2131492866;
        public static int normal = 2131492867;
    }

    public static final class string {
        public static int app_name = 2132082689;
    }
}
