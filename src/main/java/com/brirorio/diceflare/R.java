package com.brirorio.diceflare;

public final class R {
    private R() {
    }

    public static final class color {

        public static int black = 2131034145;
        public static int gold = 2131034221;
        public static int mint = 2131034994;
        public static int night_ink = 2131035050;
        public static int sky = 2131035067;
        public static int white = 2131035076;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_roll = 2131165362;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class style {
        public static int Theme_MyApplication = 2131755705;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    public static final class string {
        public static int action_roll = 2131689499;
        public static int action_rolling = 2131689500;
        public static int admob_app_id = 2131689501;
        public static int admob_banner_ad_unit_id = 2131689502;
        public static int app_name = 2131689504;
        public static int dice_label = 2131689541;

        private string() {
        }
    }
}
