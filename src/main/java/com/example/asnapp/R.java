package com.example.asnapp;

/**
 * R.java è una classe auto-generata dal sistema di build.
 * Contiene riferimenti costanti alle risorse del progetto
 * (colori, drawable, mipmap, stringhe, stili, file XML).
 *
 * NON deve essere modificato manualmente: viene rigenerato
 * automaticamente dal sistema di build.
 */

public final class R {
    private R() {}

    //Colori
    public static final class color {
        private color() {}
        public static int black       = 0x7f020002;
        public static int purple_200  = 0x7f020007;
        public static int purple_500  = 0x7f020008;
        public static int purple_700  = 0x7f020009;
        public static int teal_200    = 0x7f02000a;
        public static int teal_700    = 0x7f02000b;
        public static int white       = 0x7f02000e;
    }

    // Drawable
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f040008;
        public static int ic_launcher_foreground = 0x7f040009;
        public static int ic_notification        = 0x7f04000a;
    }

    // Mipmap
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher       = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    // stringhe
    public static final class string {
        private string() {}
        public static int app_name = 0x7f090003;
    }

    // Stili
    public static final class style {
        private style() {}
        public static int Theme_ASNApp = 0x7f0a0009;
    }

    // file XML
    public static final class xml {
        private xml() {}
        public static int backup_rules                       = 0x7f0c0000;
        public static int data_extraction_rules              = 0x7f0c0001;
    }
}
