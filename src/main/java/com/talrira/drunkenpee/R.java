package com.talrira.drunkenpee;

public final class R {
    public static final class attr {
        public static final int secondsToRefresh=0x7f010000;
        public static final int backgroundColor=0x7f010001;
        public static final int textSize=0x7f010002;
        public static final int textColor=0x7f010003;
        public static final int isTestMode=0x7f010004;
        public static final int bannerType=0x7f010005;
        public static final int deliverOnlyText=0x7f010006;
        public static final int animation=0x7f010007;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bestbar=0x7f020001;
        public static final int bestscore=0x7f020002;
        public static final int button_drink_booze=0x7f020003;
        public static final int button_drink_booze_progress=0x7f020004;
        public static final int button_exit=0x7f020005;
        public static final int button_mainmenu=0x7f020006;
        public static final int button_moreapps=0x7f020007;
        public static final int button_remove_ads=0x7f020008;
        public static final int button_share=0x7f020009;
        public static final int button_start=0x7f02000a;
        public static final int crosshair=0x7f02000b;
        public static final int cum=0x7f02000c;
        public static final int didntdrink=0x7f02000d;
        public static final int drink_bottle=0x7f02000e;
        public static final int drop=0x7f02000f;
        public static final int fallen_hero=0x7f020010;
        public static final int getready=0x7f020011;
        public static final int go=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int missmeter=0x7f020014;
        public static final int missmeter_progress=0x7f020015;
        public static final int newhighscore=0x7f020016;
        public static final int num0=0x7f020017;
        public static final int num1=0x7f020018;
        public static final int num2=0x7f020019;
        public static final int num3=0x7f02001a;
        public static final int num4=0x7f02001b;
        public static final int num5=0x7f02001c;
        public static final int num6=0x7f02001d;
        public static final int num7=0x7f02001e;
        public static final int num8=0x7f02001f;
        public static final int num9=0x7f020020;
        public static final int scorebar=0x7f020021;
        public static final int spilledtoomuch=0x7f020022;
        public static final int splat=0x7f020023;
        public static final int watermark=0x7f020024;
    }
    public static final class id {
        public static final int InnerRelativeLayout=0x7f070001;
        public static final int madad=0x7f070000;
        public static final int menu_restart=0x7f070004;
        public static final int menu_share=0x7f070003;
        public static final int textView1=0x7f070002;
    }
    public static final class layout {
        public static final int ad_madvertise=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class raw {
        public static final int ambientloop=0x7f040000;
        public static final int drinked=0x7f040001;
        public static final int gameover=0x7f040002;
        public static final int hik0=0x7f040003;
        public static final int hik1=0x7f040004;
        public static final int hik2=0x7f040005;
        public static final int miss0=0x7f040006;
        public static final int miss1=0x7f040007;
        public static final int miss2=0x7f040008;
        public static final int miss3=0x7f040009;
        public static final int needdrink0=0x7f04000a;
        public static final int needdrink1=0x7f04000b;
        public static final int needdrink2=0x7f04000c;
        public static final int pee=0x7f04000d;
        public static final int pee_hard=0x7f04000e;
        public static final int puke0=0x7f04000f;
        public static final int puke1=0x7f040010;
        public static final int puke2=0x7f040011;
        public static final int start=0x7f040012;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int full_version_desc=0x7f050001;
        public static final int full_version_market_url=0x7f050002;
        public static final int menu_share=0x7f050003;
        public static final int menu_restart=0x7f050004;
    }
    public static final class styleable {
        public static final int[] de_madvertise_android_sdk_MadView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int de_madvertise_android_sdk_MadView_animation = 7;
        public static final int de_madvertise_android_sdk_MadView_backgroundColor = 1;
        public static final int de_madvertise_android_sdk_MadView_bannerType = 5;
        public static final int de_madvertise_android_sdk_MadView_deliverOnlyText = 6;
        public static final int de_madvertise_android_sdk_MadView_isTestMode = 4;
        public static final int de_madvertise_android_sdk_MadView_secondsToRefresh = 0;
        public static final int de_madvertise_android_sdk_MadView_textColor = 3;
        public static final int de_madvertise_android_sdk_MadView_textSize = 2;
    };
}
