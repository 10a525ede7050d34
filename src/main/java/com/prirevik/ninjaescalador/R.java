package com.prirevik.ninjaescalador;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f010000;
        public static int shinobi_cream = 0x7f010001;
        public static int shinobi_gold = 0x7f010002;
        public static int shinobi_indigo = 0x7f010003;
        public static int shinobi_navy = 0x7f010004;
        public static int shinobi_red = 0x7f010005;
        public static int white = 0x7f010006;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_icon = 0x7f020001;
        public static int app_icon_foreground = 0x7f020002;
        public static int coin = 0x7f020003;
        public static int dust_particle = 0x7f020004;
        public static int hazard_electric_orb = 0x7f020005;
        public static int hazard_fire_jet = 0x7f020006;
        public static int hazard_shuriken = 0x7f020007;
        public static int ic_launcher_background = 0x7f020008;
        public static int ic_launcher_foreground = 0x7f020009;
        public static int icon_heart = 0x7f02000a;
        public static int logo_ninja_escalador = 0x7f02000b;
        public static int ninja_climb_left_1 = 0x7f02000c;
        public static int ninja_climb_left_2 = 0x7f02000d;
        public static int ninja_climb_left_3 = 0x7f02000e;
        public static int ninja_climb_left_4 = 0x7f02000f;
        public static int ninja_climb_right_1 = 0x7f020010;
        public static int ninja_climb_right_2 = 0x7f020011;
        public static int ninja_climb_right_3 = 0x7f020012;
        public static int ninja_climb_right_4 = 0x7f020013;
        public static int ninja_dead = 0x7f020014;
        public static int ninja_defeated = 0x7f020015;
        public static int ninja_hit = 0x7f020016;
        public static int ninja_jump = 0x7f020017;
        public static int ninja_jump_left_to_right = 0x7f020018;
        public static int ninja_jump_right_to_left = 0x7f020019;
        public static int ninja_left = 0x7f02001a;
        public static int ninja_right = 0x7f02001b;
        public static int ninja_shadow = 0x7f02001c;
        public static int obstacle_block = 0x7f02001d;
        public static int obstacle_spikes_left = 0x7f02001e;
        public static int obstacle_spikes_right = 0x7f02001f;
        public static int power_magnet = 0x7f020020;
        public static int power_shield = 0x7f020021;
        public static int power_slow_time = 0x7f020022;
        public static int speed_trail = 0x7f020023;
        public static int spike_left = 0x7f020024;
        public static int spike_right = 0x7f020025;
        public static int stone_block = 0x7f020026;
        public static int tower_tile = 0x7f020027;
        public static int tower_wall = 0x7f020028;
        public static int ui_button_panel = 0x7f020029;
        public static int wall_grip_mark = 0x7f02002a;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f030000;
        public static int ic_launcher_round = 0x7f030001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f040000;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_NinjaEscalador = 0x7f050000;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f060000;
        public static int data_extraction_rules = 0x7f060001;

        private xml() {
        }
    }
}
