package com.example.uninstallwatcher;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050003;
        public static final int activity_vertical_margin=0x7f050004;
    }
    public static final class id {
        public static final int text=0x7f090000;
    }
    public static final class layout {
        public static final int activity_uninstall_watcher=0x7f030000;
    }
    public static final class string {
        public static final int action_settings=0x7f060008;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070002;
        public static final int AppTheme=0x7f070000;
    }
}
