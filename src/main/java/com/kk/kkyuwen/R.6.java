package com.kk.kkyuwen;

/** Application resources and assets. Generated on compilation, do not edit! */
public final class R {
    public static final class drawable {
        public static final int poem_trans_prev_normal=0x7f020264;
        public static final int poem_trans_prev_pressed=0x7f020265;
        public static final int poem_translate_all_slt=0x7f020266;
        /** 人像 */
        public static final int portarit_camera=0x7f020267;
        public static final int portarit_camera_pressed=0x7f020268;
        /** Progress bar 下载动画的图像 */
        public static final int progress_ciyu_online_downling=0x7f020269;
        /** Progress bar, 删除动画的图像 */
        public static final int progress_delete=0x7f02026a;
        /** Progress bar, 下载动画的图像 */
        public static final int progress_download=0x7f02026b;
        public static final int progress_download_delete_image=0x7f02026c;
        /** 词语听写模块显示下载进度条的背景图：进度条 */
        public static final int progress_download_horizontal=0x7f02026d;
        public static final int progress_download_image=0x7f02026e;
        /** 主页进度条, 图像 */
        public static final int progress_loading=0x7f02026f;
        public static final int progress_loading_image=0x7f020270;
        /** Progress bar, 加载网页时的动画 */
        public static final int progress_loading_requtest=0x7f020271;
        public static final int prompt_dot=0x7f020272;
        public static final int prompt_line=0x7f020273;
        public static final int prompt_line_bg=0x7f020274;
        public static final int pull_refresh_sunning=0x7f020275;
        public static final int q=0x7f020276;
        public static final int r=0x7f020277;
        public static final int record_button_selector=0x7f020278;
        public static final int record_cancel_button_selector=0x7f020279;
        public static final int record_cancel_normal=0x7f02027a;
        public static final int record_cancel_pressed=0x7f02027b;
        public static final int record_confirm_button_selector=0x7f02027c;
        public static final int record_confirm_normal=0x7f02027d;
        public static final int record_confirm_pressed=0x7f02027e;
        /** 录音引导帮助页第一页：手机靠近嘴 */
        public static final int record_first_prompt_image=0x7f02027f;
        public static final int record_list_item_button_bg=0x7f020280;
        public static final int record_list_item_button_pressed_bg=0x7f020281;
        public static final int record_list_item_button_selector=0x7f020282;
        public static final int record_list_normal=0x7f020283;
        public static final int record_list_pressed=0x7f020284;
        public static final int record_list_selector=0x7f020285;
        public static final int record_listview_item_bg_selected=0x7f020286;
        public static final int record_normal=0x7f020287;
        public static final int record_pager_ready=0x7f020288;
        public static final int record_pager_ready_pressed=0x7f020289;
        public static final int record_pager_ready_selector=0x7f02028a;
        public static final int record_pause_big_normal=0x7f02028b;
        public static final int record_pause_big_pressed=0x7f02028c;
        public static final int record_pause_button_selector=0x7f02028d;
        public static final int record_pause_normal=0x7f02028e;
        public static final int record_pause_pressed=0x7f02028f;
        public static final int record_pressed=0x7f020290;
        public static final int record_ready=0x7f020291;
        public static final int record_resume_button_selector=0x7f020292;
        public static final int record_resume_normal=0x7f020293;
        public static final int record_resume_pressed=0x7f020294;
        public static final int record_start_big_normal=0x7f020295;
        public static final int record_start_big_pressed=0x7f020296;
        public static final int record_upload_button_bg_normal=0x7f020297;
        public static final int record_upload_button_bg_pressed=0x7f020298;
        public static final int record_upload_button_selector=0x7f020299;
        public static final int recording_text_image=0x7f02029a;
        public static final int red_dot=0x7f02029b;
        public static final int red_line_dot=0x7f02029c;
        public static final int red_line_dot_navigation=0x7f02029d;
        public static final int replay_button=0x7f02029e;
        public static final int replay_button_pressed=0x7f02029f;
        public static final int replay_button_selector=0x7f0202a0;
        public static final int request_view_bg=0x7f0202a1;
        public static final int resend_button_selector=0x7f0202a2;
        public static final int result_fail=0x7f0202a3;
        public static final int s=0x7f0202a4;
        public static final int screen_shot_button_text_color_selector=0x7f0202a5;
        /** Scroll view 的 Scrollbar 的图片 */
        public static final int scrollbar_thumb_gray=0x7f0202a6;
        public static final int scrollbar_thumb_leyuan=0x7f0202a7;
        /** search页面返回按钮 */
        public static final int search_back=0x7f0202a8;
        public static final int search_back_button_selector=0x7f0202a9;
        public static final int search_back_pressed=0x7f0202aa;
        public static final int search_blue=0x7f0202ab;
        public static final int search_history_trash=0x7f0202ac;
        public static final int search_history_trashpressed=0x7f0202ad;
        public static final int search_image_dark=0x7f0202ae;
        public static final int seemore_button_bg=0x7f0202af;
        public static final int seemore_button_pressed_bg=0x7f0202b0;
        public static final int seemore_button_selector=0x7f0202b1;
        public static final int select_cizu_text_half_alpha=0x7f0202b2;
        public static final int selector_button_catalog_download_package=0x7f0202b3;
        public static final int selector_button_catalog_update_package=0x7f0202b4;
        public static final int selector_button_default=0x7f0202b5;
        public static final int selector_button_end_prompt=0x7f0202b6;
        public static final int selector_color_text_999999=0x7f0202b7;
        public static final int selector_english_package_delete_button=0x7f0202b8;
        public static final int selector_english_package_download_button=0x7f0202b9;
        public static final int selector_english_package_update_button=0x7f0202ba;
        public static final int selector_share_code_button=0x7f0202bb;
        public static final int selector_share_qq_button=0x7f0202bc;
        public static final int selector_share_qzone_button=0x7f0202bd;
        public static final int selector_share_sina_weibo_button=0x7f0202be;
        public static final int selector_share_weixin_button=0x7f0202bf;
        public static final int selector_share_weixin_circle_button=0x7f0202c0;
        public static final int selector_title_back=0x7f0202c1;
        /** Setting: 设置按钮 */
        public static final int setting_button=0x7f0202c2;
        public static final int setting_button_pressed=0x7f0202c3;
        public static final int setting_button_selector=0x7f0202c4;
        /** 设置页面 音效 checkbox bg */
        public static final int setting_checkbox_bg=0x7f0202c5;
        /** setting: 音效checkbox背景 */
        public static final int setting_checkbox_bg_checked=0x7f0202c6;
        /** 音效checkbox背景 */
        public static final int setting_checkbox_bg_selector=0x7f0202c7;
        /** Setting: 分享图标 */
        public static final int setting_fenxiang_button=0x7f0202c8;
        /** Setting: 分享图标 */
        public static final int setting_fenxiang_button_pressed=0x7f0202c9;
        /** Setting: 分享图标 */
        public static final int setting_fenxiang_button_selector=0x7f0202ca;
        public static final int setting_fontsize_big_image=0x7f0202cb;
        public static final int setting_fontsize_big_image_seleted=0x7f0202cc;
        public static final int setting_fontsize_big_selector=0x7f0202cd;
        public static final int setting_fontsize_medium_image=0x7f0202ce;
        public static final int setting_fontsize_medium_image_seleted=0x7f0202cf;
        public static final int setting_fontsize_medium_selector=0x7f0202d0;
        public static final int setting_fontsize_small_image=0x7f0202d1;
        public static final int setting_fontsize_small_image_seleted=0x7f0202d2;
        public static final int setting_fontsize_small_selector=0x7f0202d3;
        /** Setting: 谷粒图标 */
        public static final int setting_guli_button=0x7f0202d4;
        /** Setting: 谷粒图标 */
        public static final int setting_guli_button_pressed=0x7f0202d5;
        /** Setting: 谷粒图标 */
        public static final int setting_guli_button_selector=0x7f0202d6;
        /** 设置按钮 */
        public static final int setting_icon=0x7f0202d7;
        public static final int setting_text_size_bar=0x7f0202d8;
        /** 可调节的进度条按钮 */
        public static final int setting_text_size_bar_pressed=0x7f0202d9;
        public static final int sh=0x7f0202da;
        /** 收笔提示button */
        public static final int shape_end_prompt_button=0x7f0202db;
        /** 收笔提示button pressed */
        public static final int shape_end_prompt_button_pressed=0x7f0202dc;
        /** 英文课本包tag颜色 */
        public static final int shape_english_package_tag=0x7f0202dd;
        /** 删除英文包默认背景 */
        public static final int shape_enlgish_package_tab_delete_button_default=0x7f0202de;
        /** 删除英文包press背景 */
        public static final int shape_enlgish_package_tab_delete_button_press=0x7f0202df;
        /** 下载英文包的默认背景 */
        public static final int shape_enlgish_package_tab_download_button_default=0x7f0202e0;
        /** 下载英文包的press背景 */
        public static final int shape_enlgish_package_tab_download_button_press=0x7f0202e1;
        public static final int shape_enlgish_package_tab_update_button_default=0x7f0202e2;
        public static final int shape_enlgish_package_tab_update_button_press=0x7f0202e3;
        public static final int shape_listen_prepare_dialog=0x7f0202e4;
        public static final int shape_listen_prepared_dialog_bg=0x7f0202e5;
        public static final int share_btn=0x7f0202e6;
        public static final int share_code=0x7f0202e7;
        public static final int share_code_image=0x7f0202e8;
        public static final int share_code_pressed=0x7f0202e9;
        public static final int share_dialog_bg_image=0x7f0202ea;
        public static final int share_image=0x7f0202eb;
        public static final int share_image_qq=0x7f0202ec;
        public static final int share_normal=0x7f0202ed;
        public static final int share_pressed=0x7f0202ee;
        public static final int share_qq=0x7f0202ef;
        public static final int share_qq_button_selector=0x7f0202f0;
        public static final int share_qq_pressed=0x7f0202f1;
        public static final int share_qq_small_button_selector=0x7f0202f2;
        public static final int share_qq_small_nor=0x7f0202f3;
        public static final int share_qq_small_pressed=0x7f0202f4;
        public static final int share_qqzone_small_nor=0x7f0202f5;
        public static final int share_qqzone_small_pressed=0x7f0202f6;
        public static final int share_qzone=0x7f0202f7;
        public static final int share_qzone_button_selector=0x7f0202f8;
        public static final int share_qzone_pressed=0x7f0202f9;
        public static final int share_qzone_small_button_selector=0x7f0202fa;
        public static final int share_sina=0x7f0202fb;
        public static final int share_sina_pressed=0x7f0202fc;
        public static final int share_sina_small_nor=0x7f0202fd;
        public static final int share_sina_small_pressed=0x7f0202fe;
        public static final int share_sina_weibo_button_selector=0x7f0202ff;
        public static final int share_sina_weibo_small_button_selector=0x7f020300;
        public static final int share_tencent_weibo=0x7f020301;
        public static final int share_tencent_weibo_button_selector=0x7f020302;
        public static final int share_tencent_weibo_pressed=0x7f020303;
        public static final int share_tencent_weibo_small_button_selector=0x7f020304;
        public static final int share_tencent_weibo_small_nor=0x7f020305;
        public static final int share_tencent_weibo_small_pressed=0x7f020306;
        public static final int share_weixin=0x7f020307;
        public static final int share_weixin_button_selector=0x7f020308;
        public static final int share_weixin_circle=0x7f020309;
        public static final int share_weixin_circle_button_selector=0x7f02030a;
        public static final int share_weixin_circle_pressed=0x7f02030b;
        public static final int share_weixin_circle_small_button_selector=0x7f02030c;
        public static final int share_weixin_circle_small_nor=0x7f02030d;
        public static final int share_weixin_circle_small_pressed=0x7f02030e;
        public static final int share_weixin_pressed=0x7f02030f;
        public static final int share_weixin_small_button_selector=0x7f020310;
        public static final int share_weixin_small_nor=0x7f020311;
        public static final int share_weixin_small_pressed=0x7f020312;
        public static final int slidebar=0x7f020313;
        public static final int slidebar_prompt_image=0x7f020314;
        /** 软件名称 */
        public static final int splash_app_name_image=0x7f020315;
        /** Splash页面：向右箭头 */
        public static final int splash_arrow=0x7f020316;
        /** 360应用市场(高清宽版) */
        public static final int splash_bottom_spec_360_hd=0x7f020317;
        /** 360 手机助手 */
        public static final int splash_bottom_spec_360_sf=0x7f020318;
        /** 91手机助手 （标清版） */
        public static final int splash_bottom_spec_91_hiapk_sf=0x7f020319;
        /** 数字内容支持：百度  安卓应用市场：91（标清版） */
        public static final int splash_bottom_spec_baidu_91_hiapk_sf=0x7f02031a;
        /** 百度应用商店 91手机助手 */
        public static final int splash_bottom_spec_baidu_sf=0x7f02031b;
        /** 华为应用市场 */
        public static final int splash_bottom_spec_huawei_sf=0x7f02031c;
        public static final int splash_bottom_spec_hzhi=0x7f02031d;
        /** 联想应用市场 高清宽版 */
        public static final int splash_bottom_spec_lenovo_hd=0x7f02031e;
        /** 联想应用市场 标清 */
        public static final int splash_bottom_spec_lenovo_sf=0x7f02031f;
        /** 魅族应用 标清 */
        public static final int splash_bottom_spec_meizu_sf=0x7f020320;
        /** OPPO 应用(高清宽版) */
        public static final int splash_bottom_spec_nearme_hd=0x7f020321;
        /** 应用宝  标清 */
        public static final int splash_bottom_spec_qq_sf=0x7f020322;
        /** 三星应用商店  标清 */
        public static final int splash_bottom_spec_samsung_sf=0x7f020323;
        /** 搜狗手机助手 标清 */
        public static final int splash_bottom_spec_sougou_sf=0x7f020324;
        /** 淘宝应用 (高清宽版) */
        public static final int splash_bottom_spec_taobao_hd=0x7f020325;
        /** 淘宝应用  标清 */
        public static final int splash_bottom_spec_taobao_sf=0x7f020326;
        /** 豌豆荚(高清宽版) */
        public static final int splash_bottom_spec_wandoujia_hd=0x7f020327;
        /** 小米应用市场(标清版） */
        public static final int splash_bottom_spec_xiaomi_sf=0x7f020328;
        public static final int splash_decond_update_iamge=0x7f020329;
        public static final int splash_music_off=0x7f02032a;
        public static final int splash_music_on=0x7f02032b;
        public static final int splash_navigation_four__0=0x7f02032c;
        public static final int splash_navigation_four__00001=0x7f02032d;
        public static final int splash_navigation_four__00005=0x7f02032e;
        public static final int splash_navigation_four__00007=0x7f02032f;
        public static final int splash_navigation_four__00011=0x7f020330;
        public static final int splash_navigation_four__00013=0x7f020331;
        public static final int splash_navigation_four__00017=0x7f020332;
        public static final int splash_navigation_four__00019=0x7f020333;
        public static final int splash_navigation_four__00023=0x7f020334;
        public static final int splash_navigation_four__00025=0x7f020335;
        public static final int splash_navigation_four__00029=0x7f020336;
        public static final int splash_navigation_four__00031=0x7f020337;
        public static final int splash_navigation_four__00033=0x7f020338;
        public static final int splash_navigation_four__00037=0x7f020339;
        public static final int splash_navigation_four__00039=0x7f02033a;
        public static final int splash_navigation_four__00043=0x7f02033b;
        public static final int splash_navigation_four__00045=0x7f02033c;
        public static final int splash_navigation_four__00049=0x7f02033d;
        public static final int splash_navigation_four__00051=0x7f02033e;
        public static final int splash_navigation_four__00055=0x7f02033f;
        public static final int splash_navigation_four__00057=0x7f020340;
        public static final int splash_navigation_four__00061=0x7f020341;
        public static final int splash_navigation_four__00063=0x7f020342;
        public static final int splash_navigation_four__00065=0x7f020343;
        public static final int splash_navigation_four__00069=0x7f020344;
        public static final int splash_navigation_four__00071=0x7f020345;
        public static final int splash_navigation_four__00075=0x7f020346;
        public static final int splash_navigation_four__00077=0x7f020347;
        public static final int splash_navigation_four__00081=0x7f020348;
        public static final int splash_navigation_four__00083=0x7f020349;
        public static final int splash_navigation_four__00087=0x7f02034a;
        public static final int splash_navigation_four__00089=0x7f02034b;
        public static final int splash_navigation_four__00093=0x7f02034c;
        public static final int splash_navigation_four__00095=0x7f02034d;
        public static final int splash_navigation_four__00097=0x7f02034e;
        public static final int splash_navigation_four__00101=0x7f02034f;
        public static final int splash_navigation_four__00103=0x7f020350;
        public static final int splash_navigation_four__00107=0x7f020351;
        public static final int splash_navigation_four__00109=0x7f020352;
        public static final int splash_navigation_four__00113=0x7f020353;
        public static final int splash_navigation_four__00115=0x7f020354;
        public static final int splash_navigation_four__00119=0x7f020355;
        public static final int splash_navigation_four__00121=0x7f020356;
        public static final int splash_navigation_four__00125=0x7f020357;
        public static final int splash_navigation_four__00127=0x7f020358;
        public static final int splash_navigation_four__00131=0x7f020359;
        public static final int splash_navigation_four__00133=0x7f02035a;
        public static final int splash_navigation_four__00137=0x7f02035b;
        public static final int splash_navigation_four__00139=0x7f02035c;
        public static final int splash_navigation_imge_1=0x7f02035d;
        public static final int splash_navigation_imge_2=0x7f02035e;
        public static final int splash_navigation_imge_3=0x7f02035f;
        public static final int splash_navigation_imge_4=0x7f020360;
        public static final int splash_navigation_one_0=0x7f020361;
        public static final int splash_navigation_one_1=0x7f020362;
        public static final int splash_navigation_one_10=0x7f020363;
        public static final int splash_navigation_one_11=0x7f020364;
        public static final int splash_navigation_one_12=0x7f020365;
        public static final int splash_navigation_one_13=0x7f020366;
        public static final int splash_navigation_one_14=0x7f020367;
        public static final int splash_navigation_one_15=0x7f020368;
        public static final int splash_navigation_one_16=0x7f020369;
        public static final int splash_navigation_one_17=0x7f02036a;
        public static final int splash_navigation_one_18=0x7f02036b;
        public static final int splash_navigation_one_19=0x7f02036c;
        public static final int splash_navigation_one_2=0x7f02036d;
        public static final int splash_navigation_one_20=0x7f02036e;
        public static final int splash_navigation_one_21=0x7f02036f;
        public static final int splash_navigation_one_22=0x7f020370;
        public static final int splash_navigation_one_23=0x7f020371;
        public static final int splash_navigation_one_24=0x7f020372;
        public static final int splash_navigation_one_25=0x7f020373;
        public static final int splash_navigation_one_3=0x7f020374;
        public static final int splash_navigation_one_4=0x7f020375;
        public static final int splash_navigation_one_5=0x7f020376;
        public static final int splash_navigation_one_6=0x7f020377;
        public static final int splash_navigation_one_7=0x7f020378;
        public static final int splash_navigation_one_8=0x7f020379;
        public static final int splash_navigation_one_9=0x7f02037a;
        public static final int splash_navigation_three_0=0x7f02037b;
        public static final int splash_navigation_three_00012=0x7f02037c;
        public static final int splash_navigation_three_00014=0x7f02037d;
        public static final int splash_navigation_three_00018=0x7f02037e;
        public static final int splash_navigation_three_00020=0x7f02037f;
        public static final int splash_navigation_three_00024=0x7f020380;
        public static final int splash_navigation_three_00026=0x7f020381;
        public static final int splash_navigation_three_00030=0x7f020382;
        public static final int splash_navigation_three_00032=0x7f020383;
        public static final int splash_navigation_three_00036=0x7f020384;
        public static final int splash_navigation_three_00038=0x7f020385;
        public static final int splash_navigation_three_00042=0x7f020386;
        public static final int splash_navigation_three_00044=0x7f020387;
        public static final int splash_navigation_three_00048=0x7f020388;
        public static final int splash_navigation_three_00050=0x7f020389;
        public static final int splash_navigation_three_00054=0x7f02038a;
        public static final int splash_navigation_three_00056=0x7f02038b;
        public static final int splash_navigation_three_00060=0x7f02038c;
        public static final int splash_navigation_three_00062=0x7f02038d;
        public static final int splash_navigation_three_00066=0x7f02038e;
        public static final int splash_navigation_three_00068=0x7f02038f;
        public static final int splash_navigation_three_00072=0x7f020390;
        public static final int splash_navigation_three_00074=0x7f020391;
        public static final int splash_navigation_three_00078=0x7f020392;
        public static final int splash_navigation_three_00080=0x7f020393;
        public static final int splash_navigation_three_00084=0x7f020394;
        public static final int splash_navigation_three_00086=0x7f020395;
        public static final int splash_navigation_three_00090=0x7f020396;
        public static final int splash_navigation_three_00092=0x7f020397;
        public static final int splash_navigation_three_00096=0x7f020398;
        public static final int splash_navigation_three_00098=0x7f020399;
        public static final int splash_navigation_three_00102=0x7f02039a;
        public static final int splash_navigation_three_00104=0x7f02039b;
        public static final int splash_navigation_three_00108=0x7f02039c;
        public static final int splash_navigation_three_00110=0x7f02039d;
        public static final int splash_navigation_three_00114=0x7f02039e;
        public static final int splash_navigation_three_00116=0x7f02039f;
        public static final int splash_navigation_three_00120=0x7f0203a0;
        public static final int splash_navigation_three_00122=0x7f0203a1;
        public static final int splash_navigation_three_00126=0x7f0203a2;
        public static final int splash_navigation_three_00128=0x7f0203a3;
        public static final int splash_navigation_three_00132=0x7f0203a4;
        public static final int splash_navigation_three_00134=0x7f0203a5;
        public static final int splash_navigation_three_00138=0x7f0203a6;
        public static final int splash_navigation_three_00139=0x7f0203a7;
        public static final int splash_navigation_two_1=0x7f0203a8;
        public static final int splash_navigation_two_10=0x7f0203a9;
        public static final int splash_navigation_two_11=0x7f0203aa;
        public static final int splash_navigation_two_12=0x7f0203ab;
        public static final int splash_navigation_two_13=0x7f0203ac;
        public static final int splash_navigation_two_14=0x7f0203ad;
        public static final int splash_navigation_two_15=0x7f0203ae;
        public static final int splash_navigation_two_16=0x7f0203af;
        public static final int splash_navigation_two_17=0x7f0203b0;
        public static final int splash_navigation_two_18=0x7f0203b1;
        public static final int splash_navigation_two_19=0x7f0203b2;
        public static final int splash_navigation_two_2=0x7f0203b3;
        public static final int splash_navigation_two_20=0x7f0203b4;
        public static final int splash_navigation_two_21=0x7f0203b5;
        public static final int splash_navigation_two_22=0x7f0203b6;
        public static final int splash_navigation_two_23=0x7f0203b7;
        public static final int splash_navigation_two_24=0x7f0203b8;
        public static final int splash_navigation_two_25=0x7f0203b9;
        public static final int splash_navigation_two_26=0x7f0203ba;
        public static final int splash_navigation_two_27=0x7f0203bb;
        public static final int splash_navigation_two_28=0x7f0203bc;
        public static final int splash_navigation_two_29=0x7f0203bd;
        public static final int splash_navigation_two_3=0x7f0203be;
        public static final int splash_navigation_two_30=0x7f0203bf;
        public static final int splash_navigation_two_31=0x7f0203c0;
        public static final int splash_navigation_two_32=0x7f0203c1;
        public static final int splash_navigation_two_33=0x7f0203c2;
        public static final int splash_navigation_two_34=0x7f0203c3;
        public static final int splash_navigation_two_35=0x7f0203c4;
        public static final int splash_navigation_two_36=0x7f0203c5;
        public static final int splash_navigation_two_37=0x7f0203c6;
        public static final int splash_navigation_two_38=0x7f0203c7;
        public static final int splash_navigation_two_39=0x7f0203c8;
        public static final int splash_navigation_two_4=0x7f0203c9;
        public static final int splash_navigation_two_40=0x7f0203ca;
        public static final int splash_navigation_two_41=0x7f0203cb;
        public static final int splash_navigation_two_5=0x7f0203cc;
        public static final int splash_navigation_two_6=0x7f0203cd;
        public static final int splash_navigation_two_7=0x7f0203ce;
        public static final int splash_navigation_two_8=0x7f0203cf;
        public static final int splash_navigation_two_9=0x7f0203d0;
        public static final int splash_row1=0x7f0203d1;
        public static final int splash_wys_logo=0x7f0203d2;
        public static final int start_dictation_button_selector=0x7f0203d3;
        /** 下载按钮 */
        public static final int start_download_button=0x7f0203d4;
        /** 下载按钮pressed */
        public static final int start_download_button_pressed=0x7f0203d5;
        public static final int start_download_button_selector=0x7f0203d6;
        public static final int start_review=0x7f0203d7;
        public static final int start_review_button_selector=0x7f0203d8;
        public static final int start_review_pressed=0x7f0203d9;
        public static final int study_start=0x7f0203da;
        public static final int study_start_none=0x7f0203db;
        public static final int study_start_normal=0x7f0203dc;
    }
}
