package uistore.fieldsystem.papertown;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int day_blue=0x7f020000;
        public static final int day_bus=0x7f020001;
        public static final int day_cafe=0x7f020002;
        public static final int day_car=0x7f020003;
        public static final int day_green=0x7f020004;
        public static final int day_ground=0x7f020005;
        public static final int day_house_with_s=0x7f020006;
        public static final int day_light=0x7f020007;
        public static final int day_purple=0x7f020008;
        public static final int day_red=0x7f020009;
        public static final int day_snow=0x7f02000a;
        public static final int day_truck=0x7f02000b;
        public static final int day_yellow=0x7f02000c;
        public static final int daybirda0=0x7f02000d;
        public static final int daybirda1=0x7f02000e;
        public static final int daybirdb0=0x7f02000f;
        public static final int daybirdb1=0x7f020010;
        public static final int daybus0=0x7f020011;
        public static final int daybus1=0x7f020012;
        public static final int daycar0=0x7f020013;
        public static final int daycar1=0x7f020014;
        public static final int daycat0=0x7f020015;
        public static final int daycat1=0x7f020016;
        public static final int daycat2=0x7f020017;
        public static final int daycloud0=0x7f020018;
        public static final int daycloud1=0x7f020019;
        public static final int daycloud2=0x7f02001a;
        public static final int daycloud3=0x7f02001b;
        public static final int daydog0=0x7f02001c;
        public static final int daydog1=0x7f02001d;
        public static final int dayhouse=0x7f02001e;
        public static final int dayroad=0x7f02001f;
        public static final int daysky=0x7f020020;
        public static final int daysun=0x7f020021;
        public static final int daysunshadow=0x7f020022;
        public static final int daytree=0x7f020023;
        public static final int daytruck0=0x7f020024;
        public static final int daytruck1=0x7f020025;
        public static final int dial=0x7f020026;
        public static final int eve_bus=0x7f020027;
        public static final int eve_car=0x7f020028;
        public static final int eve_truck=0x7f020029;
        public static final int evening_house_with_s=0x7f02002a;
        public static final int eveningbirda0=0x7f02002b;
        public static final int eveningbirda1=0x7f02002c;
        public static final int eveningbirdb0=0x7f02002d;
        public static final int eveningbirdb1=0x7f02002e;
        public static final int eveningbus0=0x7f02002f;
        public static final int eveningbus1=0x7f020030;
        public static final int eveningcar0=0x7f020031;
        public static final int eveningcar1=0x7f020032;
        public static final int eveninghouse=0x7f020033;
        public static final int eveningroad=0x7f020034;
        public static final int eveningsky=0x7f020035;
        public static final int eveningsun=0x7f020036;
        public static final int eveningtree=0x7f020037;
        public static final int eveningtruck0=0x7f020038;
        public static final int eveningtruck1=0x7f020039;
        public static final int hand_h=0x7f02003a;
        public static final int hand_m=0x7f02003b;
        public static final int icon=0x7f02003c;
        public static final int night_house_with_s=0x7f02003d;
        public static final int nightbus0=0x7f02003e;
        public static final int nightbus1=0x7f02003f;
        public static final int nightcar0=0x7f020040;
        public static final int nightcar1=0x7f020041;
        public static final int nighthouse=0x7f020042;
        public static final int nightmoon=0x7f020043;
        public static final int nightowl0=0x7f020044;
        public static final int nightowl1=0x7f020045;
        public static final int nightroad=0x7f020046;
        public static final int nightsky=0x7f020047;
        public static final int nightstar=0x7f020048;
        public static final int nighttree=0x7f020049;
        public static final int nighttruck0=0x7f02004a;
        public static final int nighttruck1=0x7f02004b;
        public static final int thumbs=0x7f02004c;
        public static final int uistore=0x7f02004d;
        public static final int yoru_bus=0x7f02004e;
        public static final int yoru_car=0x7f02004f;
        public static final int yoru_snow=0x7f020050;
        public static final int yoru_truck=0x7f020051;
    }
    public static final class id {
        public static final int analogclock=0x7f060000;
        public static final int checkBox0=0x7f060001;
        public static final int checkBox1=0x7f060002;
    }
    public static final class layout {
        public static final int analog_clock_widget_layout=0x7f030000;
        public static final int uistore=0x7f030001;
    }
    public static final class string {
        public static final int app_description=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int author=0x7f050002;
        public static final int category_uistore=0x7f05000f;
        public static final int cb0_summ_off=0x7f050006;
        public static final int cb0_summ_on=0x7f050005;
        public static final int cb0_title=0x7f050004;
        public static final int cb1_summ_off=0x7f050009;
        public static final int cb1_summ_on=0x7f050008;
        public static final int cb1_title=0x7f050007;
        public static final int shortcut=0x7f05000c;
        public static final int shortcut_summary=0x7f05000e;
        public static final int shortcut_title=0x7f05000d;
        public static final int toast1=0x7f05000a;
        public static final int toast2=0x7f05000b;
        public static final int uistore=0x7f050010;
        public static final int wallpaper_settings=0x7f050003;
    }
    public static final class xml {
        public static final int analog_clock_widget_provider=0x7f040000;
        public static final int settings=0x7f040001;
        public static final int wallpaper=0x7f040002;
    }
}
