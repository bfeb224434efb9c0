package com.vt.launcher;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;

        private mipmap() {
        }
    }

    public static final class font {
        public static int oppo_sans_regular = 0x7f050000;

        private font() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f0b0000;
        public static int VTLaunchTheme = 0x7f0b0008;

        private style() {
        }
    }

    public static final class drawable {
        public static int ic_ai_add = 0x7f040001;
        public static int ic_ai_back = 0x7f040002;
        public static int ic_ai_chevron_down = 0x7f040003;
        public static int ic_ai_menu = 0x7f040004;
        public static int ic_ai_send = 0x7f040005;
        public static int vt_launch_background = 0x7f040019;
        public static int vt_launch_logo = 0x7f04001a;
        public static int vt_launch_splash = 0x7f04001b;

        private drawable() {
        }
    }

    public static final class xml {
        public static int generated_apk_paths = 0x7f0d0000;

        private xml() {
        }
    }
}
