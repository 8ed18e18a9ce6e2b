/*
 * Holds the fixed string ids that the app hands to Analytics as event ids, property keys or
 * property values. The values follow the constants' names in lower case. A value is what the
 * trackers record, so renaming a Java constant leaves reports unchanged, but editing a value
 * starts a new id with separate counts. Analytics reads ACTIVITY_RESUME and ACTIVITY_PAUSE in its
 * page methods, and ERROR_REPORT3 and ERROR_REPORT_KEY in onErrorReport. As public static final
 * String compile-time constants, the values are copied into the classes that use them, so a class
 * built against an old value keeps it until rebuilt.
 */
package com.kk.kkyuwen.log;

public class EventKeys 
{
	//=======for error report========
	public static final String DATABASE_CORRUPTION3 = "database_corruption3";
	/**
	 * If passed as the eventKey of Analytics.onErrorReportWithType, this string becomes the single
	 * map key. Its value is the text "type version: message". For example, errType "open", version
	 * "2.1(R35)" and errMsg "locked" give "open 2.1(R35): locked" under this key.
	 */
	public static final String DATABASE_CORRUPTION_KEY = "database_corruption_key";
	public static final String ERROR_REPORT_PROVIDER_KEY = "error_report_provider_key";
	/**
	 * These pair an event id with a key string. They fit the eventId and eventKey arguments of
	 * onErrorReportWithType, where the key holds the formatted error text.
	 */
	public static final String DOWNLOAD_MD5_CALC_FAILED3 = "download_md5_calc_failed3";
	public static final String DOWNLOAD_MD5_CALC_FAILED_KEY = "download_md5_calc_failed_key";
	public static final String DOWNLOAD_VOICE_MD5_CALC_FAILED3 = "download_voice_md5_calc_failed3";
	public static final String DOWNLOAD_VOICE_MD5_CALC_FAILED_KEY = "download_voice_md5_calc_failed_key";
	/**
	 * Push notification ids come in separate TIME and OPEN strings for each push channel. A report
	 * for one channel stays apart from the other's, because the trackers count each string as its
	 * own event.
	 */
	public static final String UMENG_PUSH_NOTIFICATION_TIME = "umeng_push_notification_time";
	public static final String UMENG_PUSH_NOTIFICATION_OPEN = "umeng_push_notification_open";
	public static final String XIAOMI_PUSH_NOTIFICATION_TIME = "xiaomi_push_notification_time";
	public static final String XIAOMI_PUSH_NOTIFICATION_OPEN = "xiaomi_push_notification_open";
	public static final String UMENG_PUSH_CUSTOM_ARRIVE = "umeng_push_custom_arrive";
	public static final String UMENG_PUSH_CUSTOM_TIME  = "umeng_push_custom_time";
	public static final String UMENG_PUSH_CUSTOM_OPEN = "umeng_push_custom_open";
	public static final String UMENG_PUSH_CUSTOM_CANCEL = "umeng_push_custom_cancel";
	/**
	 * The pass-through set has ARRIVE, TIME, OPEN and cancel ids, so each stage of one message is
	 * reported as a different event.
	 */
	public static final String XIAOMI_PUSH_PASS_THROUGH_ARRIVE = "xiaomi_push_pass_through_arrive";
	public static final String XIAOMI_PUSH_PASS_THROUGH_TIME = "xiaomi_push_pass_through_time";
	public static final String XIAOMI_PUSH_PASS_THROUGH_OPEN= "xiaomi_push_pass_through_open";
	public static final String XIAOMI_PUSH_PASS_THROUGH_CANNEL = "xiaomi_push_pass_through_cannel";
	/**
	 * As a key in Analytics.onEventWithOne, this string names the single property sent to Umeng's
	 * event map, the UMADplus map and the property object built for b.a().
	 */
	public static final String PUSH_TIME_KEY = "push_time_key";
	//=======for static info========
	public static final String SYSTEM_SETTING_RESUME = "system_setting_resume";
	public static final String TRUE_ACTIVITY_RESUME = "true_activity_resume";
	public static final String SPLASH_RESUME = "splash_resume";
	/**
	 * The CRC32 and DELETE variants are distinct ids, so each step of a database update is
	 * reported and counted apart from the plain update id.
	 */
	public static final String SPLASH_UPDATE_DATABASE = "splash_update_database";
	public static final String SPLASH_UPDATE_DATABASE_CRC32 = "splash_update_database_crc32";
	public static final String SPLASH_UPDATE_DATABASE_DELETE = "splash_update_database_delete";
	/**
	 * The trailing digit is part of the recorded id, so "package_signature4" and any
	 * other-numbered string are counted as unrelated events.
	 */
	public static final String PACKAGE_SIGNATURE4 = "package_signature4";
	public static final String LIST_REELECT = "list_reelect";
	public static final String LIST_TEXT_CLICK = "list_text_click";
	public static final String TEXT_READ_CLICK = "text_read_click";
	public static final String TEXT_READPAUSE_CLICK = "text_readpause_click";
	public static final String TEXT_CONTENT_CLICK = "text_content_click";
	public static final String TEXT_WINDOW_DETAIL_CLICK = "text_window_detail_click";
	public static final String TEXT_WINDOW_VOICE_CLICK = "text_window_voice_click";	
	public static final String TEXT_CHARACTER_CLICK = "text_character_click";
	public static final String TEXT_DICTATE_CLICK = "text_dictate_click";	 	
	public static final String TEXT_PINYIN_RESUME = "text_pinyin_resume";
	public static final String TEXT_LEARNED = "text_learned";
	/**
	 * Each guide step has its own id. A new step needs a new constant rather than a parameter,
	 * because onEvent takes no properties.
	 */
	public static final String GUIDE_1ST = "guide_1st";
	public static final String GUIDE_2ND = "guide_2nd";
	public static final String GUIDE_3RD = "guide_3rd";
	public static final String GUIDE_4TH = "guide_4th";
	public static final String GUIDE_5TH = "guide_5th";
	public static final String GUIDE_6TH = "guide_6th";
	public static final String GUIDE_MOREBOOK_CLICK = "guide_morebook_click";
	/**
	 * Dictation controls are reported as one id per button, so a report on pause versus continue
	 * compares two separate event counts.
	 */
	public static final String DICTATE_SETUP_CLICK = "dictate_setup_click";
	public static final String DICTATE_START_CLICK ="dictate_start_click";
	public static final String DICTATE_PAUSE_CLICK = "dictate_pause_click";
	public static final String DICTATE_CONTINUE_CLICK = "dictate_continue_click";
	public static final String DICTATE_NEXT_CLICK = "dictate_next_click";
	public static final String DICTATE_LAST_CLICK = "dictate_last_click";
	public static final String DICTATE_RESULT_CLICK = "dictate_result_click";
	public static final String DICTATE_FAVORITES_CLICK = "dictate_favorites_click";
   	/**
   	 * Placement in the class has no effect on the value, so this update id belongs with the other
   	 * SPLASH_UPDATE_DATABASE strings even though it sits here.
   	 */
   	public static final String SPLASH_UPDATE_DATABASE_UPDATE = "splash_update_database_update";
   	
	/**
	 * Meant as a property key, with the SPLASH_VALUE strings as its values. For example,
	 * onEventWithOne(ctx, SPLASH_UPDATE_DATABASE, SPLASH_KEY_RESULT, SPLASH_VALUE_SUCC) sends
	 * {"splash_key_result": "splash_value_succ"} under "splash_update_database" to each tracker,
	 * so one event id covers every outcome.
	 */
	public static final String SPLASH_KEY_RESULT = "splash_key_result";
	public static final String SPLASH_VALUE_SUCC = "splash_value_succ";
	public static final String SPLASH_VALUE_WITHOUT_SDCARD = "splash_value_without_sdcard";
	public static final String SPLASH_VALUE_SDCARD_FULL = "splash_value_sdcard_full";
	public static final String SPLASH_VALUE_UPDATE_FAILED = "splash_value_update_failed";
	public static final String SPLASH_VALUE_UPDATE_CRC_ERROR = "splash_value_update_crc_error";
	public static final String SPLASH_VALUE_UPDATE_DELETE_FAILED = "splash_value_update_delete_failed";
	/**
	 * The repeat outcomes are further values for the same result key, letting a retried update be
	 * told apart from a first attempt within one event.
	 */
	public static final String SPLASH_VALUE_UPDATE_REPEAT_SUCC = "splash_value_update_repeat_succ";
	public static final String SPLASH_VALUE_UPDATE_REPEAT_FAILED="splash_value_update_repeat_failed";
	
	public static final String MAIN_RESUME = "main_resume";
	public static final String MAIN_START_CLICK = "main_start_click";
	public static final String MAIN_KEWEN_NAME_CLICK = "main_kewen_name_click";
	public static final String MAIN_LIST_CLICK = "main_list_click";
	public static final String MAIN_REVIEW_CLICK = "main_review_click";
	public static final String MAIN_HISTORY_CLICK = "main_history_click";
	public static final String MAIN_SETTING_CLICK = "main_setting_click";
	public static final String MAIN_SHARE_CLICK = "main_share_click";
	public static final String MAIN_STUDY_CLICK = "main_study_click";
	public static final String MAIN_FOUND_CLICK = "main_found_click";
	public static final String MAIN_MINE_CLICK = "main_mine_click";
	//添加对录音的log
	public static final String MAIN_RECORD_CLICK = "main_record_click";
	/**
	 * SHARE_CLICK_KEY below fits as the property key for this event, with the chosen target as its
	 * value, so one event id can cover every share target.
	 */
	public static final String MAIN_SHARE_PLATFORM_CLICK = "main_share_platform_click";
	
	public static final String SHARE_CLICK_KEY = "share_click_key";
	
	public static final String MINE_SHARE_CODE_CLICK = "mine_share_code_click";
	
	public static final String LIST_RESUME = "list_resume";
	
	public static final String PACKAGE_INFO = "package_info";
	
	/**
	 * The voice download ids separate plain redirects from the "too many" case, so the two are
	 * counted as different events.
	 */
	public static final String DOWNLOAD_VOICE_IP = "download_voice_ip";
	public static final String DOWNLOAD_VOICE_30X = "download_voice_30x";
	public static final String DOWNLOAD_VOICE_30X_TOO_MANY = "download_voice_30x_too_many";
	public static final String DOWNLOAD_LOCATION_URL = "download_location_url";
	public static final String DOWNLOAD_LOCATION_IP = "download_location_ip";
	
	public static final String NETWORK_EXCEPTION = "network_exception";
	/**
	 * Pairs with NETWORK_EXCEPTION as key and event id. Under onErrorReportWithType the key's
	 * value would be the "type version: message" text.
	 */
	public static final String NETWORK_EXCEPTION_KEY = "network_exception_key";
	
	public static final String NETWORK_PROMPT_RESUME = "network_prompt_resume";
	public static final String USER_PROTOCOL_RESUME = "user_protocol_resume";
	
	public static final String MAIN_SEARCH_CLICK = "main_search_click";
	/**
	 * Search ids split by where the search ran and by the confirm or cancel choice in a download
	 * prompt, each as a separate event string.
	 */
	public static final String MAIN_SEARCH_SEARCH_IN_DICT = "main_search_search_in_dict";
	public static final String MAIN_SEARCH_DOWNLOAD_DICK_CONFIRM_CLICK = "main_search_download_dick_confirm_click";
	public static final String MAIN_SEARCH_DOWNLOAD_DICK_CANCLE_CLICK = "main_search_download_dick_cancle_click";
	public static final String MAIN_SEARCH_SEARCH_IN_KEWEN = "main_search_search_in_kewen";
	public static final String MAIN_SEARCH_SEARCH_IN_POEM = "main_search_search_in_poem";
	public static final String MAIN_SEARCH_DOWNLOAD_POEM_CONFIRM_CLICK = "main_search_download_poem_confirm_click";
	public static final String MAIN_SEARCH_DOWNLOAD_POEM_CANCLE_CLICK = "main_search_download_poem_cancle_click";
	public static final String MAIN_SEARCH_HISTORY_CLEAR_CLICK = "main_search_history_clear_click";
	public static final String MAIN_SEARCH_KEWEN_CLICK = "main_search_kewen_click";
	public static final String MAIN_SEARCH_READ_CLICK = "main_search_read_click";
	public static final String MAIN_SEARCH_POEM_CLICK = "main_search_poem_click";
	public static final String MAIN_SEARCH_POEM_OTHER_CLICK = "main_search_poem_other_click";
	
	public static final String KEWEN_DETAIL_NEW_WORD_CLICK = "kewen_detail_new_word_click";
	public static final String KEWEN_DETAIL_PLAY_CLICK = "kewen_detail_play_click";
	public static final String KEWEN_DETAIL_RECORD_CLICK = "kewen_detail_record_click";
	public static final String KEWEN_DETAIL_RECORD_MY_CLICK = "kewen_detail_record_my_click";


	
	public static final String CHARACTER_RESUME = "character_resume";
	public static final String CHARACTER_DICTATE_CLICK = "character_dictate_click";	
	public static final String CHARACTER_FAVORITES_CLICK = "character_favorites_click";	
	
	public static final String WORDS_RESUME = "words_resume";
	public static final String WORDS_FAVORITES_CLICK = "words_favorites_click";	
	public static final String REVIEW_DICTATE_CLICK = "review_dictate_click";	
	
	public static final String DETAIL_VOICE_CLICK = "detail_voice_click";	
	public static final String DETAIL_MOVIE_CLICK = "detail_movie_click";
	public static final String DETAIL_MENU_CLICK = "detail_menu_click";
	public static final String DETAIL_SEARCH_CLICK = "detail_search_click";
	public static final String DETAIL_HISTORY_CLICK = "detail_history_click";
	public static final String DETAIL_WORD_SIZE_CLICK = "detail_word_size_click";

	public static final String DETAIL_QUERY_WORD_INFO_IS_NULL = "detail_query_word_info_is_null";
	/**
	 * A key string for the null word-info event, so a caller can attach the word id as the
	 * property value rather than minting one event per word.
	 */
	public static final String DETAIL_QUERY_WORD_INFO_IS_NULL_WORDID_KEY = "detail_query_word_info_is_null_wordid_key";

	public static final String RECORDMAIN_ROCORD_CLICK = "recordmain_rocord_click";
	public static final String KEWEN_ROCORD_CLICK = "kewen_rocord_click";
	
	/**
	 * The request event has both a request key and an md5 key. onEventWithTwo can send both
	 * properties in one call, provided the two keys differ.
	 */
	public static final String DOWNLOAD_PACKAGE_REQUEST2 = "download_package_request2";
	public static final String DOWNLOAD_PACKAGE_REQUEST_KEY = "download_package_request_key";
	public static final String DOWNLOAD_PACKAGE_MD5_KEY = "download_package_md5_key";
	public static final String DOWNLOAD_PACKAGE_MESSAGE = "download_package_message";
	public static final String DOWNLOAD_VOICE_REQUEST = "download_voice_request";
	public static final String DOWNLOAD_VOICE_REQUEST_KEY = "download_voice_request_key";
	public static final String DOWNLOAD_VOICE_MD5_KEY = "download_voice_md5_key";
	public static final String DDOWNLOAD_VOICE_MESSAGE = "ddownload_voice_message";
	public static final String DOWNLOAD_VOICE_404 = "download_voice_404";
	public static final String DOWNLOAD_VOICE_URL = "download_voice_url";
	public static final String PACKAGE_CHANNEL = "package_channel";
	

	
	/**
	 * Share results for one target use three ids for success, failure and cancel, so the three
	 * outcomes of the same attempt land in separate counts.
	 */
	public static final String SHARE_WXFRIEND_SUCCESS = "share_wxfriend_success";
	public static final String SHARE_WXFRIEND_FAILD = "share_wxfriend_faild";
	public static final String SHARE_WXFRIEND_CANCEL = "share_wxfriend_cancel";
	
	public static final String SHARE_SINAWEIBO = "share_sinaweibo";
	public static final String SHARE_SINAWEIBO_SUCCESS = "share_sinaweibo_success";
	public static final String SHARE_SINAWEIBO_FAILD = "share_sinaweibo_faild";
	public static final String SHARE_SINAWEIBO_CANCEL = "share_sinaweibo_cancel";
	
	public static final String SHARE_TENCENTWEIBO = "share_tencentweibo";
	public static final String SHARE_TENCENTWEIBO_SUCCESS = "share_tencentweibo_success";
	public static final String SHARE_TENCENTWEIBO_FAILD = "share_tencentweibo_faild";
	
	//录音
	public static final String USE_RECYCLED = "use_recycled";
	public static final String USE_MEDIA = "use_media";
	/**
	 * UPLOAD_RESULT fits as a key with the three values below. For example, onEventWithOne(ctx,
	 * id, UPLOAD_RESULT, UPLOAD_RESULT_NO_FILE) sends {"upload_result": "upload_result_no_file"},
	 * so upload outcomes share one event.
	 */
	public static final String UPLOAD_RESULT = "upload_result";

	public static final String UPLOAD_RESULT_SUCC = "upload_result_succ";
	public static final String UPLOAD_RESULT_FAILED = "upload_result_failed";
	public static final String UPLOAD_RESULT_NO_FILE = "upload_result_no_file";
	
	public static final String FIND_HOT_LIST_ITEM_PLAY_CLICK = "find_hot_list_item_play_click";
	public static final String FIND_HOT_PRAISE_CLICK = "find_hot_praise_click";
	public static final String FIND_HOT_SHARE_CLICK = "find_hot_share_click";
	
	public static final String FIND_LATEST_LIST_ITEM_PLAY_CLICK = "find_latest_list_item_play_click";
	public static final String FIND_LATEST_PRAISE_CLICK = "find_latest_praise_click";
	public static final String FIND_LATEST_SHARE_CLICK = "find_latest_share_click";
	
	public static final String FIND_FRIEND_LIST_ITEM_PLAY_CLICK = "find_friend_list_item_play_click";
	public static final String FIND_FRIEND_PRAISE_CLICK = "find_friend_praise_click";
	public static final String FIND_FRIEND_SHARE_CLICK = "find_friend_share_click";
	public static final String FIND_FRIEND_RECORD_CLICK = "find_friend_record_click";
	
	//跟读所属类型
	public static final String KEWEN_RECORD_FRIEND_CLICK = "kewen_record_friend_click";
	public static final String KEWEN_RECORD_OTHER_CLICK = "kewen_record_other_click";


	public static final String READ_SETTING_SPEED_CLICK = "read_setting_speed_click";
	/**
	 * Count and repeat options 1 to 3 each have their own id, with the number inside the string. A
	 * fourth option needs a new constant.
	 */
	public static final String READ_SETTING_READ_COUNT_1_CLICK = "read_setting_read_count_1_click";
	public static final String READ_SETTING_READ_COUNT_2_CLICK = "read_setting_read_count_2_click";
	public static final String READ_SETTING_READ_COUNT_3_CLICK = "read_setting_read_count_3_click";
	public static final String READ_SETTING_REPEAT_1_CLICK = "read_setting_repeat_1_click";
	public static final String READ_SETTING_REPEAT_2_CLICK = "read_setting_repeat_2_click";
	public static final String READ_SETTING_REPEAT_3_CLICK = "read_setting_repeat_3_click";
    public static final String READ_MODE_WORD_CIZU_CLICK = "read_mode_word_cizu_click";
    public static final String READ_MODE_CIZU_ONLI_CLICK = "read_mode_cizu_onli_click";
	public static final String MY_INFO_JUNIOR_CLICK = "my_info_junior_click";
	public static final String MY_INFO_SENIOR_CLICK = "my_info_senior_click";
	public static final String SHARE_QQ = "share_qq";
	public static final String SHARE_QQ_SUCCESS = "share_qq_success";
	public static final String SHARE_QQ_FAILD = "share_qq_faild";
	public static final String SHARE_QQ_CANCEL = "share_qq_cancel";

	public static final String SHARE_QQZONE = "share_qqzone";
	public static final String SHARE_QQZONE_SUCCESS = "share_qqzone_success";
	public static final String SHARE_QQZONE_FAILD = "share_qqzone_faild";
	public static final String SHARE_QQZONE_CANCEL = "share_qqzone_cancel";

	public static final String SHARE_WXZONE = "share_wxzone";
	public static final String SHARE_WXZONE_SUCCESS = "share_wxzone_success";
	public static final String SHARE_WXZONE_FAILD = "share_wxzone_faild";
	public static final String SHARE_WXZONE_CANCEL = "share_wxzone_cancel";

	public static final String SHARE_WXFRIEND = "share_wxfriend";

	/**
	 * This is only a key string. The channel that Analytics.init passes to the SDKs comes from
	 * AppUtils.getChannel, not from these constants.
	 */
	public static final String PACKAGE_CHANNEL_KEY = "package_channel_key";

	/**
	 * Key strings suited to property maps, where the current book or press id would be the value.
	 */
	public static final String CURRENT_BOOK_ID = "current_book_id";
	public static final String CURRENT_PRESS_ID = "current_press_id";
	/**
	 * Each publisher choice is its own id, split by junior and senior level. A new publisher needs
	 * a new constant to be reported.
	 */
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_RENJIAO_CLICK = "choose_book_publisher_junior_renjiao_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_SUJIAO_CLICK = "choose_book_publisher_junior_sujiao_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_BEISHI_CLICK = "choose_book_publisher_junior_beishi_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_EJIAO_CLICK = "choose_book_publisher_junior_ejiao_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_YUWENSHE_CLICK = "choose_book_publisher_junior_yuwenshe_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_JIJIAO_CLICK = "choose_book_publisher_junior_jijiao_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_JIAOKE_CLICK = "choose_book_publisher_junior_jiaoke_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_XISHI_CLICK = "choose_book_publisher_junior_xishi_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_HUJIAO_CLICK = "choose_book_publisher_junior_hujiao_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_CHANGCHUN_CLICK = "choose_book_publisher_junior_changchun_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_BEIJING_CLICK = "choose_book_publisher_junior_beijing_click";
	public static final String CHOOSE_BOOK_PUBLISHER_JUNIOR_XIANGJIAO_CLICK = "choose_book_publisher_junior_xiangjiao_click";

	public static final String CHOOSE_BOOK_PUBLISHER_SENIOR_RENJIAO_CLICK = "choose_book_publisher_senior_renjiao_click";
	public static final String CHOOSE_BOOK_PUBLISHER_SENIOR_SUJIAO_CLICK = "choose_book_publisher_senior_sujiao_click";
	public static final String CHOOSE_BOOK_PUBLISHER_SENIOR_YUWENBAN_CLICK = "choose_book_publisher_senior_yuwenban_click";

	public static final String CHOOSE_BOOK_PUBLISHER_SERNIOR_HIGH_BRENJIAO_CLICK = "choose_book_publisher_sernior_high_brenjiao_click";
	public static final String CHOOSE_BOOK_PUBLISHER_SERNIOR_HIGH_SUJIAO_CLICK = "choose_book_publisher_sernior_high_sujiao_click";

	/**
	 * Each push setting has separate on and off ids, so reports give a count per direction rather
	 * than a property with the new state.
	 */
	public static final String SETTING_PUSH_SUBSCRIBE_ON = "setting_push_subscribe_on";
	public static final String SETTING_PUSH_SUBSCRIBE_OFF = "setting_push_subscribe_off";
	public static final String SETTING_PUSH_VOICE_ON = "setting_push_voice_on";
	public static final String SETTING_PUSH_VOICE_OFF = "setting_push_voice_off";
	public static final String SETTING_PUSH_VIBRATE_ON = "setting_push_vibrate_on";
	public static final String SETTING_PUSH_VIBRATE_OFF = "setting_push_vibrate_off";

	public static final String KEWEN_DETAIL_CLICK = "kewen_detail_click";

	public static final String FIND_RECOMMEND_CLICK = "find_recommend_click";
	public static final String FIND_ZIXUN_CLICK = "find_zixun_click";
	public static final String FIND_BISAI_CLICK = "find_bisai_click";


	public static final String FIND_BISAI_RESUME = "find_bisai_resume";
	public static final String LOGIN_RESUME = "login_resume";
	public static final String LOGIN_LOGIN_SUCCESS_COUNT = "login_login_success_count";
	public static final String REGISTER_RESUME = "register_resume";
	public static final String REGISTER_AUTH_RESUME = "register_auth_resume";
	public static final String REGISTER_PWD_RESUME = "register_pwd_resume";
	public static final String SETTING_RESELECT_BOOK = "setting_reselect_book";
	public static final String SETTING_VOICE_DOWNLOAD = "setting_voice_download";
	public static final String SETTING_PUSH_RESUME = "setting_push_resume";
	public static final String DOWNLOAD_VOICE_CUCCESS_COUNT = "download_voice_cuccess_count";
	public static final String BISAI_BROCHURES_RESUME = "bisai_brochures_resume";
	public static final String BISAI_INFO_RESUME = "bisai_info_resume";
	public static final String BISAI_RECORD_RESUME = "bisai_record_resume";
	public static final String NEWS_NETWORK_REQUEST = "news_network_request";
	public static final String NEWS_NETWORK_REQUEST_ARTICLE_LIST_KEY = "news_network_request_article_list_key";
	public static final String NEWS_DETAIL_RESUME = "news_detail_resume";
	public static final String NEWS_DETAIL_INTO = "news_detail_into";
	public static final String NEWS_DETAIL_INTO_KEY = "news_detail_into_key";
	public static final String NEWS_DETAIL_SHARE_CLIKC = "news_detail_share_clikc";

	/**
	 * Grade choice ids, one per level, kept apart from the publisher ids above.
	 */
	public static final String CHOOSE_BOOK_GRADE_JUNIOR_CLICK = "choose_book_grade_junior_click";
	public static final String CHOOSE_BOOK_GRADE_SENIOR_CLICK = "choose_book_grade_senior_click";
	public static final String CHOOSE_BOOK_GRADE_SENIOR_HIGH_CLICK = "choose_book_grade_senior_high_click";

	public static final String CURRENT_BOOK = "current_book";
	/**
	 * Sent by Analytics.onResume and onResumeWithConfig through onEvent after the Umeng page call.
	 * Editing this value changes the event recorded for every page resume at once.
	 */
	public static final String ACTIVITY_RESUME = "activity_resume";

	public static final String PLAZA_USER_HEADER_CLICK = "plaza_user_header_click";
	public static final String PLAZA_USER_ADD_FRIEND_CLICK = "plaza_user_add_friend_click";
	public static final String FOUND_RECORD_PLAZA_CLICK = "found_record_plaza_click";
	public static final String FOUND_RECORD_PLAZA_SEARCH = "found_record_plaza_search";
	public static final String FOUND_LATEST_CLICK = "found_latest_click";
	public static final String FOUND_FRIEND_CLICK = "found_friend_click";

	public static final String NEVER_SHOW_LISTEN_PREPARE_DIALOG_CLICK = "never_show_listen_prepare_dialog_click";

	public static final String KEWEN_BACKGROUND_PLAY = "kewen_background_play";

	public static final String CATALOG_DOWNLOAD_CLICK = "catalog_download_click";
	public static final String CATALOG_UPGRADE_CLICK = "catalog_upgrade_click";

	public static final String OFFLINE_DOWNLOAD_CLICK = "offline_download_click";
	public static final String OFFLINE_UPGRADE_CLICK = "offline_upgrade_click";
	public static final String SEARCH_CURRENT_BOOK_CLICK = "search_current_book_click";
	public static final String SEARCH_OTHER_BOOK_CLICK = "search_other_book_click";

	public static final String ADDITION_OFFLINE_CLICK = "addition_offline_click";

	public static final String MINE_SETTING_FONT_SIZE_CLICK = "mine_setting_font_size_click";
	public static final String MINE_SETTING_PLAY_MOBILE_CHECK = "mine_setting_play_mobile_check";
	public static final String MINE_SETTING_PLAY_MOBILE_UNCHECK = "mine_setting_play_mobile_uncheck";
	public static final String MINE_SETTING_RESELECT_CLICK = "mine_setting_reselect_click";
	public static final String MINE_SETTING_FEEDBACK_CLICK = "mine_setting_feedback_click";
	public static final String MINE_SETTING_SHARE_CLICK = "mine_setting_share_click";
	public static final String MINE_SETTING_ABOUT_CLICK = "mine_setting_about_click";
	public static final String MINE_SETTING_ABOUT_CHECK_UPDATE_CLICK = "mine_setting_about_check_update_click";
	public static final String MINE_SETTING_CLICK = "mine_setting_click";

	//trade  数据分析
	public static final String TRADE_ITEM_CLICK = "trade_item_click";


	//登录相关
	public static final String POST_SYNC = "post_sync";

	//诗词中的译解
    public static final String KEWEN_POEM_TRANSLATION_CLICK = "kewen_poem_translation_click";
	public static final String KEWEN_NOTE_CLICK = "kewen_note_click";
	public static final String KEWEN_POEM_TRANSLATION_ALL_CLICK = "kewen_poem_translation_all_click";

	public static final String MINE_MESSAGE_CLICK = "mine_message_click";
	public static final String MINE_RELATIONSHIP_CLICK = "mine_relationship_click";
	public static final String MINE_MINE_INFO_CLICK = "mine_mine_info_click";
	public static final String MINE_MY_RECORD_CLICK = "mine_my_record_click";
	public static final String MINE_MY_COLLECTION_CLICK = "mine_my_collection_click";

	public static final String MY_RECORD_PLAY_CLICK = "my_record_play_click";
	public static final String MY_RECORD_DELETE_CLICK = "my_record_delete_click";
	public static final String MY_RECORD_REPOST_CLICK = "my_record_repost_click";
	public static final String MY_RECORD_UPLOAD_CLICK = "my_record_upload_click";

	//我的收藏页面
	public static final String MY_COLLECTION_DELETE_SUCCESS_CLICK = "my_collection_delete_success_click";
	//发现页面->资讯详情内收藏按钮
	public static final String FOUND_NEWS_DETAIL_COLLECTED_CLICK = "found_news_detail_collected_click";


	public static final String DOWNLOAD_ADDITIONAL_FUNC_CLICK = "download_additional_func_click";
	public static final String DOWNLOAD_READ_SOURCE_CLICK = "download_read_source_click";



	public static final String RECOMMEND_CLICK = "recommend_click";

	public static final String APP_LAUNCH = "app_launch";

	public static final String FOUND_INFO_MORE_CLICK = "found_info_more_click";

	public static final String FOUND_NEWS_LIST_RESUME = "found_news_list_resume";
	public static final String FOUND_RECORD_PLAY_CLICK ="found_record_play_click";
	public static final String FOUND_MATERIAL_CLICK = "found_material_click";
	public static final String FOUND_GAMES_CLICK = "found_games_click";
	public static final String FOUND_KKDICT_DOWNLOAD_CONFIRM = "found_kkdict_download_confirm";
	public static final String FOUND_HOT_RECORD_CLICK = "found_hot_record_click";
	public static final String FOUND_RECOMMEND_BANNER_CLICK = "found_recommend_banner_click";
	/**
	 * Sent by Analytics.onPause and onPauseWithConfig through onEvent. In onPauseWithConfig it is
	 * sent even when the online parameter turns off the b.a() pause call.
	 */
	public static final String ACTIVITY_PAUSE = "activity_pause";

	/************************ Hiido *************************/
	public static final String TYPE = "type";
	/**
	 * Short generic strings, suited as property keys in onEventWithOne and its siblings. As keys
	 * they become the map entries sent to each tracker.
	 */
	public static final String RET = "ret";
	
	/**
	 * Each interval string is its plain counterpart plus "_interval". A pair such as CLICK_FAV and
	 * CLICK_FAV_INTERVAL is two distinct strings, so a value filed under one key is not found
	 * under the other.
	 */
	public static final String CLICK_FAV_INTERVAL = "click_fav_interval";
	public static final String CLICK_NEWS_INTERVAL = "click_news_interval";
	public static final String AUTO_INTERVAL = "auto_interval";
	public static final String INIT_INTERVAL = "init_interval";
	public static final String LOGIN_INTERVAL = "login_interval";
	
	public static final String CLICK_FAV = "click_fav";
	public static final String CLICK_NEWS = "click_news";
	public static final String AUTO = "auto";
	public static final String INIT = "init";
	public static final String LOGIN = "login";
	
	public static final String ADS_MINE = "ads_mine";
	public static final String ADS_NEWS = "ads_news";
	
	public static final String APK_INSTALL = "apk_install";
	public static final String DECOMPILE = "decompile";
	public static final String DECOMPILE_KEY = "decompile_key";
	
	/**
	 * Pairs of event id and key. With onEventWithOne the key carries the type as its value, so one
	 * event covers every network type.
	 */
	public static final String NETWORK_TYPE = "network_type";
	public static final String NETWORK_TYPE_KEY = "network_type_key";
	public static final String NETWORK_MOBILE_TYPE = "network_mobile_type";
	public static final String NETWORK_MOBILE_TYPE_KEY = "network_mobile_type_key";
	
	public static final String MACHINE_CPU = "machine_cpu";
	public static final String MACHINE_CPU_KEY = "machine_cpu_key";

	/**
	 * Used by Analytics.onErrorReport as the event id for both Umeng trackers. Editing it moves
	 * all such reports under a new event.
	 */
	public static final String ERROR_REPORT3 = "error_report3";
	/**
	 * onErrorReport stores the text "errType version: errMsg" under this key. With errType "io",
	 * version "2.1(R35)" and errMsg "eof", the value is "io 2.1(R35): eof".
	 */
	public static final String ERROR_REPORT_KEY = "error_report_key";
	/**
	 * A second provider key alongside ERROR_REPORT_PROVIDER_KEY above. The two strings differ, so
	 * properties sent under each are kept apart.
	 */
	public static final String ERROR_PROVIDER_KEY_DOWNLOAD = "error_provider_key_download";
	public static final String CREATE_SHORTCUT = "create_shortcut";
	/**
	 * The 3 and 2 variants are different strings, both for the event and for its key, so their
	 * reports are counted separately.
	 */
	public static final String LOCAL_PACKAGE_MISSING3 = "local_package_missing3";
	public static final String LOCAL_PACKAGE_MISSING_KEY3 = "local_package_missing_key3";
	public static final String LOCAL_PACKAGE_MISSING2 = "local_package_missing2";
	public static final String LOCAL_PACKAGE_MISSING_KEY2 = "local_package_missing_key2";
	/**
	 * Delete and rename each pair an event id with its own key, suited to onErrorReportWithType or
	 * onEventWithOne.
	 */
	public static final String LOCAL_PACKAGE_DELETE = "local_package_delete";
	public static final String LOCAL_PACKAGE_DELETE_KEY = "local_package_delete_key";
	public static final String LOCAL_PACKAGE_RENAME = "local_package_rename";
	public static final String LOCAL_PACKAGE_RENAME_KEY = "local_package_rename_key";
}
