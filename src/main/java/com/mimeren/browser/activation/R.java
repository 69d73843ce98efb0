package com.mimeren.browser.activation;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020006;
    }
    public static final class layout {
        public static final int main=0x7f030006;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello=0x7f06000d;
    }
}
