package com.mimeren.browser.incremental_update;

/**
 * Wrapper for resource ids used by the incremental update package.
 */
public final class R {
    
    public static final class id {
        
        public static final int update_title = 0x7f090005;
        public static final int update_time = 0x7f090006;
        public static final int change_log = 0x7f090007;
        public static final int update_contents = 0x7f09000e;
    }
    
    public static final class layout {
        public static final int changelog = 0x7f030002;
        public static final int update_content = 0x7f030007;
    }
    
    public static final class string {
        public static final int download_complete_title = 0x7f060009;
        public static final int download_complete_message = 0x7f06000a;
        public static final int btn_update_yes = 0x7f06000b;
        public static final int btn_update_no = 0x7f06000c;
    }
}
