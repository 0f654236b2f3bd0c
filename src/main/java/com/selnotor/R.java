package com.selnotor;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int color1=0x7f040001;
        public static final int color2=0x7f040000;
        public static final int colorMsg=0x7f040002;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int adLayout=0x7f060001;
        public static final int gv=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int Exit_Msg=0x7f050002;
        public static final int Exit_Title=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int btn_Cancel=0x7f050004;
        public static final int btn_Yes=0x7f050003;
    }
}
