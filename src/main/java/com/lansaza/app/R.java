package com.lansaza.app;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
    }

    public static final class style {
        private style() {}
        public static int Theme_LansaZa = 2131624202;
    }
}
