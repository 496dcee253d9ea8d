package com.sylerex.videoviewer3d;

public final class R {

    public static final class anim {
        public static final int fade_in = 2130968576;
        public static final int fade_out = 2130968577;
    }

    public static final class array {
        public static final int ek2_error_version = 2131099648;
    }

    public static final class attr {
        public static final int clockwise = 2130771975;
        public static final int detectmap = 2130771971;
        public static final int endDegree = 2130771974;
        public static final int startDegree = 2130771973;
        public static final int thumb = 2130771972;
        public static final int volume_loud = 2130771968;
        public static final int volume_middle = 2130771969;
        public static final int volume_soft = 2130771970;
    }

    public static final class color {
        public static final int groupitem_text_color = 2131165185;
        public static final int translucent_background = 2131165184;
        public static final int videoitem_text_color = 2131165186;
    }

    public static final class drawable {
        public static final int about_bg2 = 2130837504;
        public static final int about_btn = 2130837505;
        public static final int about_button = 2130837506;
        public static final int about_buttonp = 2130837507;
        public static final int about_emailbtn = 2130837508;
        public static final int about_emailbtn_nor = 2130837509;
        public static final int about_facebookbtn = 2130837510;
        public static final int about_facebookbtn_nor = 2130837511;
        public static final int about_icon = 2130837512;
        public static final int about_icon1 = 2130837513;
        public static final int about_icon1_nor = 2130837514;
        public static final int about_icon1p = 2130837515;
        public static final int about_icon1p_nor = 2130837516;
        public static final int about_icon2 = 2130837517;
        public static final int about_icon2_nor = 2130837518;
        public static final int about_icon2p = 2130837519;
        public static final int about_icon2p_nor = 2130837520;
        public static final int about_icon3 = 2130837521;
        public static final int about_icon3_nor = 2130837522;
        public static final int about_icon3p = 2130837523;
        public static final int about_icon3p_nor = 2130837524;
        public static final int about_line = 2130837525;
        public static final int about_logo = 2130837526;
        public static final int about_logo_nor = 2130837527;
        public static final int about_marketbtn = 2130837528;
        public static final int about_marketbtn_nor = 2130837529;
        public static final int about_text = 2130837530;
        public static final int adbanner = 2130837531;
        public static final int arrow = 2130837532;
        public static final int arrow_icon_list = 2130837533;
        public static final int arrowp = 2130837534;
        public static final int back = 2130837535;
        public static final int background = 2130837536;
        public static final int background_lvl = 2130837627;
        public static final int backp = 2130837537;
        public static final int black = 2130837624;
        public static final int blue = 2130837617;
        public static final int bottombg = 2130837538;
        public static final int btn_back = 2130837539;
        public static final int btn_back_pressed = 2130837540;
        public static final int btn_backward = 2130837541;
        public static final int btn_backward_pressed = 2130837542;
        public static final int btn_backward_unpressed = 2130837543;
        public static final int btn_forward = 2130837544;
        public static final int btn_forward_pressed = 2130837545;
        public static final int btn_forward_unpressed = 2130837546;
        public static final int btn_home = 2130837547;
        public static final int btn_home_pressed = 2130837548;
        public static final int btn_pause = 2130837549;
        public static final int btn_pause_pressed = 2130837550;
        public static final int btn_pause_unpressed = 2130837551;
        public static final int btn_play = 2130837552;
        public static final int btn_play_pressed = 2130837553;
        public static final int btn_play_unpressed = 2130837554;
        public static final int busycursor = 2130837555;
        public static final int darkgray = 2130837615;
        public static final int dialogbg = 2130837556;
        public static final int filmicon = 2130837557;
        public static final int group = 2130837558;
        public static final int group_bg_list = 2130837559;
        public static final int group_icon_list = 2130837560;
        public static final int groupitem = 2130837561;
        public static final int groupitemopen = 2130837562;
        public static final int groupp = 2130837563;
        public static final int hint_background = 2130837625;
        public static final int hint_text_background = 2130837626;
        public static final int home = 2130837564;
        public static final int homep = 2130837565;
        public static final int ic_thumb = 2130837566;
        public static final int ic_volume_loud_pressed = 2130837567;
        public static final int ic_volume_loud_unpressed = 2130837568;
        public static final int ic_volume_middle_pressed = 2130837569;
        public static final int ic_volume_middle_unpressed = 2130837570;
        public static final int ic_volume_soft_pressed = 2130837571;
        public static final int ic_volume_soft_unpressed = 2130837572;
        public static final int icon = 2130837573;
        public static final int indicator = 2130837574;
        public static final int leave_btn = 2130837575;
        public static final int list_item_selected = 2130837618;
        public static final int list_item_unselected = 2130837619;
        public static final int listitem = 2130837576;
        public static final int listitemp = 2130837577;
        public static final int loading0 = 2130837578;
        public static final int loading1 = 2130837579;
        public static final int loading10 = 2130837580;
        public static final int loading11 = 2130837581;
        public static final int loading2 = 2130837582;
        public static final int loading3 = 2130837583;
        public static final int loading4 = 2130837584;
        public static final int loading5 = 2130837585;
        public static final int loading6 = 2130837586;
        public static final int loading7 = 2130837587;
        public static final int loading8 = 2130837588;
        public static final int loading9 = 2130837589;
        public static final int lvl_btnleave = 2130837590;
        public static final int lvl_btnleave_ex = 2130837591;
        public static final int lvl_button = 2130837592;
        public static final int lvl_button_ex = 2130837593;
        public static final int lvl_buttonp = 2130837594;
        public static final int lvl_buttonp_ex = 2130837595;
        public static final int lvl_line = 2130837596;
        public static final int lvl_line_ex = 2130837597;
        public static final int lvl_logo = 2130837598;
        public static final int lvl_logo_ex = 2130837599;
        public static final int lvl_sbg = 2130837600;
        public static final int lvl_sbg_ex = 2130837601;
        public static final int menu_info = 2130837602;
        public static final int no_video = 2130837603;
        public static final int normalbg = 2130837604;
        public static final int notes_bg = 2130837605;
        public static final int ok_btn = 2130837606;
        public static final int read = 2130837622;
        public static final int seekbar_detection_left = 2130837607;
        public static final int seekbar_detection_right = 2130837608;
        public static final int service_account_background = 2130837623;
        public static final int topbg = 2130837609;
        public static final int transparent = 2130837620;
        public static final int unread = 2130837621;
        public static final int video_list_btn_bar = 2130837610;
        public static final int video_list_btn_leave_0 = 2130837611;
        public static final int video_list_btn_leave_1 = 2130837612;
        public static final int video_list_btn_ok_0 = 2130837613;
        public static final int video_list_btn_ok_1 = 2130837614;
        public static final int white = 2130837616;
    }

    public static final class id {
        public static final int HomeButton = 2131427366;
        public static final int MainLayout = 2131427364;
        public static final int MainLayoutPreview = 2131427373;
        public static final int ReturnButton = 2131427367;
        public static final int SurfaceView = 2131427365;
        public static final int SurfaceViewPreview = 2131427374;
        public static final int TestButton = 2131427368;
        public static final int about = 2131427387;
        public static final int about_buttom_bg2 = 2131427335;
        public static final int about_emailbtn = 2131427334;
        public static final int about_facebookbtn = 2131427333;
        public static final int about_main_app_name = 2131427329;
        public static final int about_main_icon = 2131427328;
        public static final int about_market_text = 2131427332;
        public static final int about_marketbtn = 2131427331;
        public static final int about_ok = 2131427337;
        public static final int about_version_text = 2131427330;
        public static final int adView = 2131427339;
        public static final int app_title = 2131427382;
        public static final int arrowimage = 2131427349;
        public static final int backView = 2131427338;
        public static final int backicon = 2131427380;
        public static final int backward = 2131427361;
        public static final int bottomimage = 2131427346;
        public static final int company_logo = 2131427336;
        public static final int content = 2131427353;
        public static final int error_content = 2131427378;
        public static final int expandablebg = 2131427343;
        public static final int expandableview = 2131427345;
        public static final int fore_cursor = 2131427340;
        public static final int forward = 2131427362;
        public static final int fps_text = 2131427357;
        public static final int glview = 2131427356;
        public static final int groupimage = 2131427348;
        public static final int groupinfo = 2131427350;
        public static final int groupitembg = 2131427347;
        public static final int indicatoricon = 2131427381;
        public static final int lvl_leave = 2131427354;
        public static final int lvl_logo = 2131427355;
        public static final int main = 2131427351;
        public static final int msgEx_bg = 2131427369;
        public static final int msgEx_title = 2131427370;
        public static final int nodata_icon = 2131427371;
        public static final int nodata_text = 2131427372;
        public static final int playpause = 2131427360;
        public static final int screen = 2131427341;
        public static final int seekbar_time = 2131427358;
        public static final int seekbar_volume = 2131427359;
        public static final int setup_content = 2131427377;
        public static final int setup_left_btn = 2131427375;
        public static final int setup_right_btn = 2131427376;
        public static final int title = 2131427352;
        public static final int title_text = 2131427342;
        public static final int topimage = 2131427344;
        public static final int ui_main = 2131427379;
        public static final int videoframe = 2131427384;
        public static final int videoimage = 2131427385;
        public static final int videoitembg = 2131427383;
        public static final int videopath = 2131427386;
        public static final int volume_level = 2131427363;
    }

    public static final class layout {
        public static final int about_main = 2130903040;
        public static final int about_main_nor = 2130903041;
        public static final int ads_banner = 2130903042;
        public static final int cursor = 2130903043;
        public static final int custom_title = 2130903044;
        public static final int expandable = 2130903045;
        public static final int groupitem = 2130903046;
        public static final int lvl_dialog = 2130903047;
        public static final int lvl_dialog_ex = 2130903048;
        public static final int lvl_dialog_nor = 2130903049;
        public static final int main = 2130903050;
        public static final int media_controller = 2130903051;
        public static final int media_main = 2130903052;
        public static final int msgboxex = 2130903053;
        public static final int nodata = 2130903054;
        public static final int preview = 2130903055;
        public static final int setup_activities = 2130903056;
        public static final int show_error = 2130903057;
        public static final int ui_controll = 2130903058;
        public static final int videoitem = 2130903059;
    }

    public static final class menu {
        public static final int about_menu = 2131361792;
    }

    public static final class raw {
        public static final int resource_split = 2131034112;
        public static final int videoplayer_b3z = 2131034113;
        public static final int videoplayer_b3z_1 = 2131034114;
    }

    public static final class string {
        public static final int about_copy_right = 2131230733;
        public static final int about_title = 2131230732;
        public static final int ads_keywords = 2131230738;
        public static final int app_name = 2131230721;
        public static final int application_error_body = 2131230729;
        public static final int application_error_leave = 2131230730;
        public static final int application_error_title = 2131230728;
        public static final int check_license = 2131230724;
        public static final int checking_license = 2131230725;
        public static final int company_name = 2131230737;
        public static final int error_ok = 2131230736;
        public static final int error_play = 2131230734;
        public static final int error_title = 2131230735;
        public static final int file_warning = 2131230722;
        public static final int hello = 2131230720;
        public static final int info = 2131230731;
        public static final int loading_video = 2131230739;
        public static final int nodata_warning = 2131230723;
        public static final int unlicensed_body = 2131230727;
        public static final int unlicensed_title = 2131230726;
    }

    public static final class style {
        public static final int Animation_Popup = 2131296256;
        public static final int LVL_button_style = 2131296264;
        public static final int LVL_button_styleEx = 2131296267;
        public static final int LVL_button_style_nor = 2131296261;
        public static final int LVL_content_style = 2131296263;
        public static final int LVL_content_styleEx = 2131296266;
        public static final int LVL_content_style_nor = 2131296260;
        public static final int LVL_title_style = 2131296262;
        public static final int LVL_title_styleEx = 2131296265;
        public static final int LVL_title_style_nor = 2131296259;
        public static final int TitleTextStyle = 2131296258;
        public static final int translucent = 2131296257;
    }

    public static final class styleable {
        public static final int[] ImageButton = {R.attr.volume_loud, R.attr.volume_middle, R.attr.volume_soft};
        public static final int ImageButton_volume_loud = 0;
        public static final int ImageButton_volume_middle = 1;
        public static final int ImageButton_volume_soft = 2;
        public static final int[] VPSeekBar = {R.attr.detectmap, R.attr.thumb, R.attr.startDegree, R.attr.endDegree, R.attr.clockwise};
        public static final int VPSeekBar_clockwise = 4;
        public static final int VPSeekBar_detectmap = 0;
        public static final int VPSeekBar_endDegree = 3;
        public static final int VPSeekBar_startDegree = 2;
        public static final int VPSeekBar_thumb = 1;
    }
}
