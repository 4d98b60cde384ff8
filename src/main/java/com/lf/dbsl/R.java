package com.lf.dbsl;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int dialog_bg=0x7f040000;
        public static final int dialog_line=0x7f040002;
        public static final int software_color=0x7f040001;
        public static final int text_333333=0x7f040005;
        public static final int text_999999=0x7f040004;
        public static final int text_ffffff=0x7f040003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int line_height=0x7f050002;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int image_welcome=0x7f020001;
        public static final int umeng_socialize_wechat=0x7f020002;
        public static final int umeng_socialize_wechat_gray=0x7f020003;
        public static final int umeng_socialize_wxcircle=0x7f020004;
        public static final int umeng_socialize_wxcircle_gray=0x7f020005;
    }
    public static final class id {
        public static final int ceshi_wxlogin=0x7f080000;
        public static final int dailog_btn_left=0x7f080006;
        public static final int dailog_btn_right=0x7f080007;
        public static final int dialog_messege=0x7f080005;
        public static final int dialog_sepeator_line=0x7f080004;
        public static final int dialog_title=0x7f080003;
        public static final int main_web=0x7f080001;
        public static final int welcomebg=0x7f080002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_welcome=0x7f030001;
        public static final int layout_dialog_confirm=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int net_not_connect=0x7f060001;
        public static final int quit_onemoretime=0x7f060002;
        public static final int start_login=0x7f060003;
        public static final int notice=0x7f060004;
        public static final int dialog_sure=0x7f060005;
        public static final int dialog_cancel=0x7f060006;
        public static final int lf_tj_um_appkey=0x7f060007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070003;
        public static final int AppTheme=0x7f070004;
        public static final int button_2_2=0x7f070000;
        public static final int module_1_text_2_2=0x7f070001;
        public static final int module_1_text_4_2=0x7f070002;
    }
}
