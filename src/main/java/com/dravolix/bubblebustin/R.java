package com.dravolix.bubblebustin;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
    	public static final int layout=0x7f060000;    	
    	public static final int webview_tracker=0x7f060001;
        public static final int banner_adview=0x7f060002;
        public static final int webview_game=0x7f060003;
        public static final int close=0x7f060004;
        public static final int buy=0x7f060005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int menu=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int app_package=0x7f040001;
        public static final int app_version=0x7f040002;
        public static final int app_functions_url=0x7f040003;
    }
}
