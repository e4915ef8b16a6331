package com.eldelia.lego.duplo.marvel.spiderman.avengers.kids.preschool.free.googleplay;

public final class R {

    private R() { }

    public static final class string {

        public static int app_name = 0x7f0d0020;

        private string() { }
    }

    public static final class mipmap {

        public static int app_icon = 0x7f0b0000;
        public static int app_icon_round = 0x7f0b0001;
        public static int ic_launcher_background = 0x7f0b0002;
        public static int ic_launcher_foreground = 0x7f0b0003;

        private mipmap() { }
    }

}
