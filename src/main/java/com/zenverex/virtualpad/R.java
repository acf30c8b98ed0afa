package com.zenverex.virtualpad;

public final class R {
    public static final class drawable {
        public static final int black = 2130838184;
        public static final int emu_a = 2130837768;
        public static final int emu_b = 2130837769;
        public static final int emu_c = 2130837770;
        public static final int emu_c1 = 2130837771;
        public static final int emu_c2 = 2130837772;
        public static final int emu_c3 = 2130837773;
        public static final int emu_c4 = 2130837774;
        public static final int emu_dpad = 2130837775;
        public static final int emu_l = 2130837776;
        public static final int emu_r = 2130837780;
        public static final int emu_select = 2130837781;
        public static final int emu_start = 2130837782;
        public static final int emu_x = 2130837783;
        public static final int emu_y = 2130837784;
        public static final int emu_z = 2130837785;
        public static final int fba_a = 2130837789;
        public static final int fba_b = 2130837790;
        public static final int fba_dpad = 2130837791;
        public static final int fba_l1 = 2130837792;
        public static final int fba_r1 = 2130837793;
        public static final int fba_select = 2130837794;
        public static final int fba_start = 2130837795;
        public static final int fba_stick_bg_line = 2130837796;
        public static final int fba_stick_line = 2130837797;
        public static final int fba_x = 2130837798;
        public static final int fba_y = 2130837799;
        public static final int glass_item_diviver = 2130838187;
        public static final int ic_launcher = 2130837877;
        public static final int kckeyradio = 2130837885;
        public static final int mame_a = 2130837896;
        public static final int mame_b = 2130837897;
        public static final int mame_dir_down = 2130837898;
        public static final int mame_dir_left = 2130837899;
        public static final int mame_dir_right = 2130837900;
        public static final int mame_dir_up = 2130837901;
        public static final int mame_l1 = 2130837902;
        public static final int mame_p1 = 2130837903;
        public static final int mame_p2 = 2130837904;
        public static final int mame_p3 = 2130837905;
        public static final int mame_p4 = 2130837906;
        public static final int mame_r1 = 2130837907;
        public static final int mame_select = 2130837908;
        public static final int mame_start = 2130837909;
        public static final int mame_stick_bg_line = 2130837910;
        public static final int mame_stick_line = 2130837911;
        public static final int mame_x = 2130837912;
        public static final int mame_y = 2130837913;
        public static final int ps_a = 2130837998;
        public static final int ps_b = 2130837999;
        public static final int ps_dir_line_left = 2130838000;
        public static final int ps_dpad = 2130838001;
        public static final int ps_keycombin_1 = 2130838002;
        public static final int ps_keycombin_2 = 2130838003;
        public static final int ps_keycombin_3 = 2130838004;
        public static final int ps_keycombin_4 = 2130838005;
        public static final int ps_l1 = 2130838006;
        public static final int ps_l2 = 2130838007;
        public static final int ps_r1 = 2130838008;
        public static final int ps_r2 = 2130838009;
        public static final int ps_select = 2130838010;
        public static final int ps_start = 2130838011;
        public static final int ps_stick_bg_line = 2130838012;
        public static final int ps_stick_line = 2130838013;
        public static final int ps_stickr_line = 2130838014;
        public static final int ps_x = 2130838015;
        public static final int ps_y = 2130838016;
    }
    public static final class id {
        public static final int cb_cancle = 2131689751;
        public static final int cb_confirm = 2131689750;
        public static final int edit_kc1 = 2131690028;
        public static final int edit_kc2 = 2131690029;
        public static final int edit_kc3 = 2131690030;
        public static final int edit_kc4 = 2131690031;
        public static final int editcombin = 2131690032;
        public static final int editvirtualpadinputView = 2131689752;
        public static final int exit = 2131690208;
        public static final int kc1_checked_tv = 2131690024;
        public static final int kc2_checked_tv = 2131690025;
        public static final int kc3_checked_tv = 2131690026;
        public static final int kc4_checked_tv = 2131690027;
        public static final int kc_a = 2131689742;
        public static final int kc_b = 2131689743;
        public static final int kc_l1 = 2131689746;
        public static final int kc_l2 = 2131689748;
        public static final int kc_r1 = 2131689747;
        public static final int kc_r2 = 2131689749;
        public static final int kc_x = 2131689744;
        public static final int kc_y = 2131689745;
        public static final int keyCombin = 2131690209;
        public static final int radioGroup1 = 2131689876;
        public static final int resetkey = 2131690210;
        public static final int savekey = 2131690211;
    }
    public static final class layout {
        public static final int activity_main = 2130968604;
        public static final int editcombin_layout = 2130968636;
        public static final int editvirtualpad_activity = 2130968637;
        public static final int keycombinlayput = 2130968705;
    }
    public static final class menu {
        public static final int virualpad_menu = 2131755013;
    }
    public static final class string {
        public static final int KeyCombin1 = 2131230777;
        public static final int KeyCombin2 = 2131230778;
        public static final int KeyCombin3 = 2131230779;
        public static final int KeyCombin4 = 2131230780;
        public static final int KeyCombin_text = 2131230781;
        public static final int advancedkeyxy = 2131230847;
        public static final int app_name = 2131230849;
        public static final int cancle = 2131230866;
        public static final int canclekeyxy = 2131230867;
        public static final int confirm = 2131230882;
        public static final int edit = 2131230942;
        public static final int enableKey = 2131230946;
        public static final int exit = 2131230952;
        public static final int exitkeyxy = 2131230956;
        public static final int resetkeyxy = 2131231223;
        public static final int save = 2131231240;
        public static final int saveexitkeyxy = 2131231246;
        public static final int savekeyxy = 2131231247;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131361796;
        public static final int AppTheme = 2131361915;
        public static final int CustomDialog = 2131361961;
    }
}
