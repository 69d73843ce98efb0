package com.cybelix.game.client.payment.provider.libdpaypayment;

public final class R {

    public static final class array {
        public static final int select_image_dialog_items = 2131230720;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034115;
        public static final int activity_vertical_margin = 2131034116;
        public static final int padding_large = 2131034114;
        public static final int padding_medium = 2131034113;
        public static final int padding_small = 2131034112;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837508;
        public static final int icon = 2130837510;
    }

    public static final class id {
        public static final int change_log = 2131296263;
        public static final int live_sdk_liveroom = 2131296269;
        public static final int progressBar1 = 2131296265;
        public static final int text = 2131296256;
        public static final int update_contents = 2131296270;
        public static final int update_time = 2131296262;
        public static final int update_title = 2131296261;
        public static final int webView1 = 2131296264;
    }

    public static final class layout {
        public static final int activity_uninstall_watcher = 2130903040;
        public static final int changelog = 2130903042;
        public static final int dpay_childbrowser = 2130903043;
        public static final int live_video_room_view = 2130903045;
        public static final int main = 2130903046;
        public static final int update_content = 2130903047;
    }

    public static final class string {
        public static final int action_settings = 2131099656;
        public static final int app_name = 2131099648;
        public static final int btn_update_no = 2131099660;
        public static final int btn_update_yes = 2131099659;
        public static final int buy_gold_5 = 2131099652;
        public static final int buy_gold_5000 = 2131099653;
        public static final int buy_hanbingjian_1 = 2131099654;
        public static final int buy_jifengxie_1 = 2131099655;
        public static final int change_portrait_prompt = 2131099671;
        public static final int crash_dialog_cancel = 2131099669;
        public static final int crash_dialog_message = 2131099664;
        public static final int crash_dialog_report = 2131099668;
        public static final int crash_dialog_title = 2131099663;
        public static final int crash_report_send_toast = 2131099662;
        public static final int crop_portrait_failed = 2131099675;
        public static final int download_complete_message = 2131099658;
        public static final int download_complete_title = 2131099657;
        public static final int hello = 2131099661;
        public static final int hello_world = 2131099649;
        public static final int load_portrait_failed = 2131099674;
        public static final int menu_settings = 2131099650;
        public static final int pick_portrait_title = 2131099672;
        public static final int processing = 2131099670;
        public static final int report_email_subject = 2131099665;
        public static final int report_email_text = 2131099666;
        public static final int report_email_title = 2131099667;
        public static final int title_activity_main = 2131099651;
        public static final int unable_to_use_camara = 2131099673;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165186;
        public static final int AppTheme = 2131165184;
        public static final int Transparent_Dialog = 2131165187;
        public static final int ctestore_title_style = 2131165185;
    }
}
