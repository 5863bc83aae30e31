package com.jalsania.unity;

public final class R {

    private R() {
        // no instances
    }

    public static final class drawable {

        public static final int app_icon = 0x7f070057;

        private drawable() {
            // no instances
        }
    }

    public static final class string {

        public static final int app_name = 0x7f0d0020;

        public static final int game_view_content_description = 0x7f0d006e;

        private string() {
            // no instances
        }
    }

    public static final class style {

        public static final int BaseUnityTheme = 0x7f0e00a2;

        public static final int UnityThemeSelector = 0x7f0e0124;

        public static final int UnityThemeSelector_Translucent = 0x7f0e0125;

        private style() {
            // no instances
        }
    }
}
