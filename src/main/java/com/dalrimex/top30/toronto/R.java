package com.dalrimex.top30.toronto;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int background_dark=0x7f020001;
        public static final int balloon_overlay_bg_selector=0x7f020002;
        public static final int balloon_overlay_close=0x7f020003;
        public static final int balloon_overlay_focused=0x7f020004;
        public static final int balloon_overlay_unfocused=0x7f020005;
        public static final int button=0x7f020006;
        public static final int crosshair=0x7f020007;
        public static final int gps=0x7f020008;
        public static final int gps_satelit=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int kandidat_1=0x7f02000b;
        public static final int more_apps=0x7f02000c;
        public static final int nearest_point_icon=0x7f02000d;
        public static final int overlay_icon_disability=0x7f02000e;
        public static final int quit=0x7f02000f;
        public static final int splash1=0x7f020010;
        public static final int target=0x7f020011;
        public static final int toronto_background_button_black_bckg=0x7f020012;
        public static final int toronto_background_naslov_bckg=0x7f020013;
    }
    public static final class id {
        public static final int InfoShowOnMapButton=0x7f060015;
        public static final int adView=0x7f060007;
        public static final int balloon_inner_layout=0x7f060001;
        public static final int balloon_item_snippet=0x7f060003;
        public static final int balloon_item_title=0x7f060002;
        public static final int balloon_main_layout=0x7f060000;
        public static final int buttonCityInfo=0x7f06000b;
        public static final int buttonGoToMap=0x7f06000a;
        public static final int buttonTop30Sights=0x7f060009;
        public static final int close_img_button=0x7f060004;
        public static final int doCenterMyPosition=0x7f06000e;
        public static final int infoBackButton=0x7f060018;
        public static final int infoDriveButton=0x7f060016;
        public static final int infoLayout=0x7f060005;
        public static final int infoLayoutX=0x7f060010;
        public static final int infoLayoutXX=0x7f060011;
        public static final int infoLayoutXinnerupper=0x7f060012;
        public static final int infoSnippet=0x7f060014;
        public static final int infoTitle=0x7f060013;
        public static final int infoWalkButton=0x7f060017;
        public static final int infoWebView=0x7f060019;
        public static final int linearLayout1=0x7f060008;
        public static final int mapView=0x7f06000c;
        public static final int menuitem1=0x7f06001f;
        public static final int menuitem2=0x7f060020;
        public static final int relativeLayout1=0x7f06001a;
        public static final int showNearestMarker=0x7f06000f;
        public static final int sightImage=0x7f06001b;
        public static final int sightSnippet=0x7f06001d;
        public static final int sightTitle=0x7f06001c;
        public static final int sights_list=0x7f06001e;
        public static final int turnOnGPS=0x7f06000d;
        public static final int webviewCityInfo=0x7f060006;
    }
    public static final class layout {
        public static final int balloon_overlay=0x7f030000;
        public static final int city_info=0x7f030001;
        public static final int main=0x7f030002;
        public static final int map=0x7f030003;
        public static final int sight_info=0x7f030004;
        public static final int sight_item=0x7f030005;
        public static final int sights_list=0x7f030006;
        public static final int splash_layout=0x7f030007;
    }
    public static final class menu {
        public static final int menu_main_page=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
