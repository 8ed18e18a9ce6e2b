package com.kk.kkyuwen;

public final class R {
	public static final class string {
		public static final int setting_reselect_keben_text = 2131100806;

		public static final int setting_fontsize_detail_text = 2131100792;

		public static final int setting_zhineng_judge_detail_text = 2131100814;

		public static final int setting_functionpackagedownload_text = 2131100795;

		public static final int setting_textsize_small_text = 2131100809;

		public static final int setting_textsize_middle_text = 2131100808;

		public static final int setting_textsize_big_text = 2131100807;

		public static final int setting_offline_packagedownload_detail_text = 2131100800;

		public static final int setting_fenxiang_text = 2131100791;

		public static final int setting_about_bottom_detail2_text = 2131100781;

		public static final int setting_guli_text = 2131100796;

		public static final int setting_mobile_aloud_detail_text = 2131100798;

		public static final int setting_reselect_keben_detail_text = 2131100805;

		public static final int setting_about_bottom_detail_text = 2131100782;

		public static final int setting_voice_download_detail = 2131100811;

		public static final int setting_zhineng_judge_text = 2131100815;

		public static final int setting_functionpackagedownload_detail_text = 2131100794;

		public static final int setting_download_deleteing_text = 2131100784;

		public static final int setting_download_waitint_text = 2131100790;

		public static final int setting_function_feedback_detail_text = 2131100793;

		public static final int setting_download_ok_text = 2131100787;

		public static final int setting_voice_download_text = 2131100812;

		public static final int setting_download_upgrade_text = 2131100789;

		public static final int setting_download_pause_text = 2131100788;

		public static final int setting_download_no_text = 2131100786;

		public static final int setting_mobile_aloud_text = 2131100799;

		public static final int setting_offline_packagedownload_text = 2131100801;

		public static final int setting_download_downloading_text = 2131100785;

		public static final int setting_textsize_text = 2131100810;

		public static final int setting_about_text = 2131100783;

		public static final int setting_logout_text = 2131100797;

		public static final int setting_weixin_gongzhonghao_1 = 2131100813;

		public static final int setting = 2131100780;

		public static final int selete_record = 2131100774;

		public static final int report = 2131100740;

		public static final int retry = 2131100750;

		public static final int replay = 2131100739;

		public static final int register = 2131100728;

		public static final int record_plaza_newest = 2131100704;

		public static final int share_content_weixin = 2131100824;

		public static final int share_weixin = 2131100833;

		public static final int record_list_item_button_text = 2131100696;

		public static final int set_pwd_auth = 2131100777;

		public static final int reselect = 2131100741;

		public static final int recording_text = 2131100727;

		public static final int record_upload = 2131100711;

		public static final int record_upload_not_login_prompt = 2131100721;

		public static final int record_error = 2131100694;

		public static final int reset_pwd = 2131100742;

		public static final int record_plaza = 2131100700;

		public static final int record_upload_fail = 2131100718;

		public static final int record_upload_check_net = 2131100712;

		public static final int record_upload_error_msg_large = 2131100717;

		public static final int record_upload_error_msg_error = 2131100714;

		public static final int record_upload_error_msg_file_error = 2131100715;

		public static final int record_upload_login_succ_reupload = 2131100719;

		public static final int sdcard_cannot_write = 2131100759;

		public static final int sdcard_avail_size_dialog = 2131100758;

		public static final int register_is_already_cancel = 2131100733;

		public static final int push_vibrate = 2131100685;

		public static final int register_second_pwd_hint = 2131100738;

		public static final int record_plaza_friend_publish = 2131100701;

		public static final int pwd_prompt_text = 2131100691;

		public static final int record_uploading = 2131100725;

		public static final int reset_pwd_is_register_account = 2131100744;

		public static final int record_init_error = 2131100695;

		public static final int record_plaza_hot = 2131100703;

		public static final int register_input_null_prompt_text = 2131100731;

		public static final int pwd_hint = 2131100687;

		public static final int setting_push_message = 2131100803;

		public static final int register_input_error_prompt_text = 2131100730;

		public static final int register_prompt_text = 2131100736;

		public static final int register_right_now = 2131100737;

		public static final int share_qzone = 2131100829;

		public static final int share_code = 2131100820;

		public static final int record_upload_retry = 2131100722;

		public static final int record_upload_success = 2131100724;

		public static final int register_prompt_reset_pwd_text = 2131100735;

		public static final int record_success = 2131100710;

		public static final int record_plaza_play_count = 2131100705;

		public static final int record_plaza_friends = 2131100702;

		public static final int record_upload_error_msg_account = 2131100713;

		public static final int sex_female = 2131100816;

		public static final int sex_unknown = 2131100818;

		public static final int share_cancel = 2131100819;

		public static final int share_content_other = 2131100823;

		public static final int share_content_friends = 2131100822;

		public static final int share_weixin_circle = 2131100834;

		public static final int pwd_input_null_prompt_text = 2131100689;

		public static final int share_success = 2131100831;

		public static final int share_sina_weibo = 2131100830;

		public static final int record_plaza_zixun = 2131100707;

		public static final int record_plaza_recommend = 2131100706;

		public static final int share_faild_sina_weibo = 2131100826;

		public static final int sex_male = 2131100817;

		public static final int share_code_text = 2131100821;

		public static final int share_qq = 2131100828;

		public static final int share_faild = 2131100825;

		public static final int save_clazz_empty = 2131100753;

		public static final int reset_pwd_phone_exception = 2131100745;

		public static final int register_is_already = 2131100732;

		public static final int register_is_already_ok = 2131100734;

		public static final int record_cancel_confirm = 2131100693;

		public static final int save_record_temp = 2131100754;

		public static final int query_info_error = 2131100692;

		public static final int sdcard_only_one_prompt = 2131100761;

		public static final int set_your_grade = 2131100778;

		public static final int provincer_20_16 = 2131100411;

		public static final int provincer_20_17 = 2131100412;

		public static final int provincer_20_18 = 2131100413;

		public static final int provincer_20_19 = 2131100414;

		public static final int provincer_20_2 = 2131100415;

		public static final int provincer_20_3 = 2131100416;

		public static final int provincer_20_4 = 2131100417;

		public static final int provincer_20_5 = 2131100418;

		public static final int provincer_20_6 = 2131100419;

		public static final int provincer_20_7 = 2131100420;

		public static final int provincer_20_8 = 2131100421;

		public static final int provincer_20_9 = 2131100422;

		public static final int provincer_21 = 2131100423;

		public static final int provincer_21_1 = 2131100424;

		public static final int provincer_21_10 = 2131100425;

		public static final int provincer_21_11 = 2131100426;

		public static final int provincer_21_12 = 2131100427;

		public static final int provincer_21_13 = 2131100428;

		public static final int provincer_21_14 = 2131100429;

		public static final int provincer_21_15 = 2131100430;

		public static final int provincer_21_16 = 2131100431;

		public static final int provincer_21_17 = 2131100432;

		public static final int provincer_21_18 = 2131100433;

		public static final int provincer_21_19 = 2131100434;

		public static final int provincer_21_2 = 2131100435;

		public static final int provincer_21_20 = 2131100436;

		public static final int provincer_21_21 = 2131100437;

		public static final int provincer_21_22 = 2131100438;

		public static final int provincer_21_23 = 2131100439;

		public static final int provincer_21_24 = 2131100440;

		public static final int provincer_21_25 = 2131100441;

		public static final int provincer_21_26 = 2131100442;

		public static final int provincer_21_27 = 2131100443;

		public static final int provincer_21_28 = 2131100444;

		public static final int provincer_21_29 = 2131100445;

		public static final int provincer_21_3 = 2131100446;

		public static final int provincer_21_30 = 2131100447;

		public static final int provincer_21_31 = 2131100448;

		public static final int provincer_21_32 = 2131100449;

		public static final int provincer_21_33 = 2131100450;

		public static final int provincer_21_34 = 2131100451;

		public static final int provincer_21_35 = 2131100452;

		public static final int provincer_21_36 = 2131100453;

		public static final int provincer_21_37 = 2131100454;

		public static final int provincer_21_38 = 2131100455;

		public static final int provincer_21_39 = 2131100456;

		public static final int provincer_21_4 = 2131100457;

		public static final int provincer_21_40 = 2131100458;

		public static final int provincer_21_5 = 2131100459;

		public static final int provincer_21_6 = 2131100460;

		public static final int provincer_21_7 = 2131100461;

		public static final int provincer_21_8 = 2131100462;

		public static final int provincer_21_9 = 2131100463;

		public static final int provincer_22 = 2131100464;

		public static final int provincer_22_1 = 2131100465;

		public static final int provincer_22_10 = 2131100466;

		public static final int provincer_22_11 = 2131100467;

		public static final int provincer_22_12 = 2131100468;

		public static final int provincer_22_13 = 2131100469;

		public static final int provincer_22_14 = 2131100470;

		public static final int provincer_22_15 = 2131100471;

		public static final int provincer_22_16 = 2131100472;

		public static final int provincer_22_17 = 2131100473;

		public static final int provincer_22_18 = 2131100474;

		public static final int provincer_22_19 = 2131100475;

		public static final int provincer_22_2 = 2131100476;

		public static final int provincer_22_20 = 2131100477;

		public static final int provincer_22_21 = 2131100478;

		public static final int provincer_22_3 = 2131100479;

		public static final int provincer_22_4 = 2131100480;

		public static final int provincer_22_5 = 2131100481;

		public static final int provincer_22_6 = 2131100482;

		public static final int provincer_22_7 = 2131100483;

		public static final int provincer_22_8 = 2131100484;

		public static final int provincer_22_9 = 2131100485;

		public static final int provincer_23 = 2131100486;

		public static final int provincer_23_1 = 2131100487;

		public static final int provincer_23_2 = 2131100488;

		public static final int provincer_23_3 = 2131100489;

		public static final int provincer_23_4 = 2131100490;

		public static final int provincer_23_5 = 2131100491;

		public static final int provincer_23_6 = 2131100492;

		public static final int provincer_23_7 = 2131100493;

		public static final int provincer_23_8 = 2131100494;

		public static final int provincer_23_9 = 2131100495;

		public static final int provincer_24 = 2131100496;

		public static final int provincer_24_1 = 2131100497;

		public static final int provincer_24_10 = 2131100498;

		public static final int provincer_24_11 = 2131100499;

		public static final int provincer_24_12 = 2131100500;

		public static final int provincer_24_13 = 2131100501;

		public static final int provincer_24_14 = 2131100502;

		public static final int provincer_24_15 = 2131100503;

		public static final int provincer_24_16 = 2131100504;

		public static final int provincer_24_2 = 2131100505;

		public static final int provincer_24_3 = 2131100506;

		public static final int provincer_24_4 = 2131100507;

		public static final int provincer_24_5 = 2131100508;

		public static final int provincer_24_6 = 2131100509;

		public static final int provincer_24_7 = 2131100510;

		public static final int provincer_24_8 = 2131100511;

		public static final int provincer_24_9 = 2131100512;

		public static final int provincer_25 = 2131100513;

		public static final int provincer_25_1 = 2131100514;

		public static final int provincer_25_2 = 2131100515;

		public static final int provincer_25_3 = 2131100516;

		public static final int provincer_25_4 = 2131100517;

		public static final int provincer_25_5 = 2131100518;

		public static final int provincer_25_6 = 2131100519;

		public static final int provincer_25_7 = 2131100520;

		public static final int provincer_26 = 2131100521;

		public static final int provincer_26_1 = 2131100522;

		public static final int provincer_26_10 = 2131100523;

		public static final int provincer_26_2 = 2131100524;

		public static final int provincer_26_3 = 2131100525;

		public static final int provincer_26_4 = 2131100526;

		public static final int provincer_26_5 = 2131100527;

		public static final int provincer_26_6 = 2131100528;

		public static final int provincer_26_7 = 2131100529;

		public static final int provincer_26_8 = 2131100530;

		public static final int provincer_26_9 = 2131100531;

		public static final int provincer_27 = 2131100532;

		public static final int provincer_27_1 = 2131100533;

		public static final int provincer_27_10 = 2131100534;

		public static final int provincer_27_11 = 2131100535;

		public static final int provincer_27_12 = 2131100536;

		public static final int provincer_27_13 = 2131100537;

		public static final int provincer_27_14 = 2131100538;

		public static final int provincer_27_2 = 2131100539;

		public static final int provincer_27_3 = 2131100540;

		public static final int provincer_27_4 = 2131100541;

		public static final int provincer_27_5 = 2131100542;

		public static final int provincer_27_6 = 2131100543;

		public static final int provincer_27_7 = 2131100544;

		public static final int provincer_27_8 = 2131100545;

		public static final int provincer_27_9 = 2131100546;

		public static final int provincer_28 = 2131100547;

		public static final int provincer_28_1 = 2131100548;

		public static final int provincer_28_2 = 2131100549;

		public static final int provincer_28_3 = 2131100550;

		public static final int provincer_28_4 = 2131100551;

		public static final int provincer_28_5 = 2131100552;

		public static final int provincer_28_6 = 2131100553;

		public static final int provincer_28_7 = 2131100554;

		public static final int provincer_28_8 = 2131100555;

		public static final int provincer_29 = 2131100556;

		public static final int provincer_29_1 = 2131100557;

		public static final int provincer_29_2 = 2131100558;

		public static final int provincer_29_3 = 2131100559;

		public static final int provincer_29_4 = 2131100560;

		public static final int provincer_29_5 = 2131100561;

		public static final int provincer_2_1 = 2131100562;

		public static final int provincer_2_10 = 2131100563;

		public static final int provincer_2_11 = 2131100564;

		public static final int provincer_2_2 = 2131100565;

		public static final int provincer_2_3 = 2131100566;

		public static final int provincer_2_4 = 2131100567;

		public static final int provincer_2_5 = 2131100568;

		public static final int provincer_2_6 = 2131100569;

		public static final int provincer_2_7 = 2131100570;

		public static final int provincer_2_8 = 2131100571;

		public static final int provincer_2_9 = 2131100572;

		public static final int provincer_3 = 2131100573;

		public static final int provincer_30 = 2131100574;

		public static final int provincer_30_1 = 2131100575;

		public static final int provincer_30_10 = 2131100576;

		public static final int provincer_30_11 = 2131100577;

		public static final int provincer_30_12 = 2131100578;

		public static final int provincer_30_13 = 2131100579;

		public static final int provincer_30_14 = 2131100580;

		public static final int provincer_30_2 = 2131100581;

		public static final int provincer_30_3 = 2131100582;

		public static final int provincer_30_4 = 2131100583;

		public static final int provincer_30_5 = 2131100584;

		public static final int provincer_30_6 = 2131100585;

		public static final int provincer_30_7 = 2131100586;

		public static final int provincer_30_8 = 2131100587;

		public static final int provincer_30_9 = 2131100588;

		public static final int provincer_3_1 = 2131100589;

		public static final int provincer_3_10 = 2131100590;

		public static final int provincer_3_11 = 2131100591;

		public static final int provincer_3_2 = 2131100592;

		public static final int provincer_3_3 = 2131100593;

		public static final int provincer_3_4 = 2131100594;

		public static final int provincer_3_5 = 2131100595;

		public static final int provincer_3_6 = 2131100596;

		public static final int provincer_3_7 = 2131100597;

		public static final int provincer_3_8 = 2131100598;

		public static final int provincer_3_9 = 2131100599;

		public static final int provincer_4 = 2131100600;

		public static final int provincer_4_1 = 2131100601;

		public static final int provincer_4_10 = 2131100602;

		public static final int provincer_4_11 = 2131100603;

		public static final int provincer_4_12 = 2131100604;

		public static final int provincer_4_2 = 2131100605;

		public static final int provincer_4_3 = 2131100606;

		public static final int provincer_4_4 = 2131100607;

		public static final int provincer_4_5 = 2131100608;

		public static final int provincer_4_6 = 2131100609;

		public static final int provincer_4_7 = 2131100610;

		public static final int provincer_4_8 = 2131100611;

		public static final int provincer_4_9 = 2131100612;

		public static final int provincer_5 = 2131100613;

		public static final int provincer_5_1 = 2131100614;

		public static final int provincer_5_10 = 2131100615;

		public static final int provincer_5_11 = 2131100616;

		public static final int provincer_5_12 = 2131100617;

		public static final int provincer_5_13 = 2131100618;

		public static final int provincer_5_14 = 2131100619;

		public static final int provincer_5_2 = 2131100620;

		public static final int provincer_5_3 = 2131100621;

		public static final int provincer_5_4 = 2131100622;

		public static final int provincer_5_5 = 2131100623;

		public static final int provincer_5_6 = 2131100624;

		public static final int provincer_5_7 = 2131100625;

		public static final int provincer_5_8 = 2131100626;

		public static final int provincer_5_9 = 2131100627;

		public static final int provincer_6 = 2131100628;

		public static final int provincer_6_1 = 2131100629;

		public static final int provincer_6_2 = 2131100630;

		public static final int provincer_6_3 = 2131100631;

		public static final int provincer_6_4 = 2131100632;

		public static final int provincer_6_5 = 2131100633;

		public static final int provincer_6_6 = 2131100634;

		public static final int provincer_6_7 = 2131100635;

		public static final int provincer_6_8 = 2131100636;

		public static final int provincer_6_9 = 2131100637;

		public static final int provincer_7 = 2131100638;

		public static final int provincer_7_1 = 2131100639;

		public static final int provincer_7_10 = 2131100640;

		public static final int provincer_7_11 = 2131100641;

		public static final int provincer_7_12 = 2131100642;

		public static final int provincer_7_2 = 2131100643;

		public static final int provincer_7_3 = 2131100644;

		public static final int provincer_7_4 = 2131100645;

		public static final int provincer_7_5 = 2131100646;

		public static final int provincer_7_6 = 2131100647;

		public static final int provincer_7_7 = 2131100648;

		public static final int provincer_7_8 = 2131100649;

		public static final int provincer_7_9 = 2131100650;

		public static final int provincer_8 = 2131100651;

		public static final int provincer_8_1 = 2131100652;

		public static final int provincer_8_10 = 2131100653;

		public static final int provincer_8_11 = 2131100654;

		public static final int provincer_8_12 = 2131100655;

		public static final int provincer_8_13 = 2131100656;

		public static final int provincer_8_14 = 2131100657;

		public static final int provincer_8_15 = 2131100658;

		public static final int provincer_8_16 = 2131100659;

		public static final int provincer_8_17 = 2131100660;

		public static final int provincer_8_18 = 2131100661;

		public static final int provincer_8_19 = 2131100662;

		public static final int provincer_8_2 = 2131100663;

		public static final int provincer_8_3 = 2131100664;

		public static final int provincer_8_4 = 2131100665;

		public static final int provincer_8_5 = 2131100666;

		public static final int provincer_8_6 = 2131100667;

		public static final int provincer_8_7 = 2131100668;

		public static final int provincer_8_8 = 2131100669;

		public static final int provincer_8_9 = 2131100670;

		public static final int provincer_9 = 2131100671;

		public static final int provincer_9_1 = 2131100672;

		public static final int provincer_9_10 = 2131100673;

		public static final int provincer_9_11 = 2131100674;

		public static final int provincer_9_12 = 2131100675;

		public static final int provincer_9_13 = 2131100676;

		public static final int provincer_9_2 = 2131100677;

		public static final int provincer_9_3 = 2131100678;

		public static final int provincer_9_4 = 2131100679;

		public static final int provincer_9_5 = 2131100680;

		public static final int provincer_9_6 = 2131100681;

		public static final int provincer_9_7 = 2131100682;

		public static final int provincer_9_8 = 2131100683;

		public static final int provincer_9_9 = 2131100684;

		public static final int push_voice = 2131100686;

		public static final int pwd_input_execption_prompt_text = 2131100688;

		public static final int pwd_input_short_prompt_text = 2131100690;

		public static final int record_login_upload = 2131100697;

		public static final int record_play_error = 2131100698;

		public static final int record_play_error_no_file = 2131100699;

		public static final int record_prepare = 2131100708;

		public static final int record_publish_success = 2131100709;

		public static final int record_upload_error_msg_frequent = 2131100716;

		public static final int record_upload_no_network = 2131100720;

		public static final int record_upload_share = 2131100723;

		public static final int record_wait = 2131100726;

		public static final int register_hint = 2131100729;

		public static final int reset_pwd_hint = 2131100743;

		public static final int reset_pwd_prompt_text = 2131100746;

		public static final int result_common = 2131100747;

		public static final int result_common_end = 2131100748;

		public static final int result_uncommon = 2131100749;

		public static final int rocoed_time_out_dialog_text = 2131100751;

		public static final int save = 2131100752;

		public static final int save_rocoed_toast_text = 2131100755;

		public static final int school_grade_junior = 2131100756;

		public static final int school_grade_senior = 2131100757;

		public static final int sdcard_current_path = 2131100760;

		public static final int search_edit_hint = 2131100762;

		public static final int search_empty_text = 2131100763;

		public static final int search_friends_hint = 2131100764;

		public static final int search_hint_text = 2131100765;

		public static final int search_kewen_hint = 2131100766;

		public static final int search_keyword = 2131100767;

		public static final int search_no_result = 2131100768;

		public static final int search_not_available = 2131100769;

		public static final int see_hanzi_detail = 2131100770;

		public static final int select_fontsize_text = 2131100771;

		public static final int select_gomain_text = 2131100772;

		public static final int selete_keben_press = 2131100773;

		public static final int senior_high_yuwen = 2131100775;

		public static final int senior_yuwen = 2131100776;

		public static final int set_your_publisher = 2131100779;

		public static final int setting_package_download_path = 2131100802;

		public static final int setting_push_message_detail = 2131100804;

		public static final int share_faild_weixin = 2131100827;

		public static final int share_tencent_weibo = 2131100832;

	}
}
