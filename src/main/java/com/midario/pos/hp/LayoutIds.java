/*
 * Maps layout names to int constants that run consecutively from 0x7f030000 to 0x7f03008a, one
 * step per name in the ASCII order of the names, so the numbering has no gaps and no repeats. The
 * class holds only static final int fields. Each is a compile-time constant, so Java copies its
 * value into every class that reads it, and a changed value reaches those readers only when they
 * are recompiled. Names that also appear in IdResources or StyleIds carry different values there,
 * so the class qualifier decides which number is used.
 */
package com.midario.pos.hp;

public final class LayoutIds {

    /**
     * The run starts here at 0x0000; activity_camera comes before activity_card_photo because m
     * sorts before r.
     */
    public static final int activity_camera = 0x7f030000;

    public static final int activity_card_photo = 0x7f030001;

    public static final int activity_download_apk = 0x7f030002;

    public static final int activity_main = 0x7f030003;

    public static final int activity_qualification = 0x7f030004;

    /**
     * adgallery_hellper (0x05) comes before adgallery_image (0x06); the number follows from the
     * name exactly as spelled, so renaming a field would change its sort position.
     */
    public static final int adgallery_hellper = 0x7f030005;

    public static final int adgallery_image = 0x7f030006;

    public static final int alert_dialog = 0x7f030007;

    public static final int amount_dialog = 0x7f030008;

    public static final int application_dialog = 0x7f030009;

    /**
     * application_dialog (0x09) comes before applypurchase_fund (0x0a) because i sorts before y at
     * the fifth character.
     */
    public static final int applypurchase_fund = 0x7f03000a;

    /**
     * Same name as IdResources.audio_activity_main, whose value is 0x7f0c0000; the two constants
     * are distinct and not interchangeable.
     */
    public static final int audio_activity_main = 0x7f03000b;

    public static final int awm_dialog = 0x7f03000c;

    public static final int balance_inquiry = 0x7f03000d;

    public static final int bank_item = 0x7f03000e;

    public static final int banner_news_list_item = 0x7f03000f;

    public static final int base_info_edit = 0x7f030010;

    public static final int basicinformanagement = 0x7f030011;

    public static final int bill_item = 0x7f030012;

    public static final int bottom_panel_layout = 0x7f030013;

    public static final int bottom_tabs = 0x7f030014;

    public static final int btdevice_name = 0x7f030015;

    public static final int calendar_dialog_view = 0x7f030016;

    public static final int cardpack = 0x7f030017;

    public static final int cardpacktemplater = 0x7f030018;

    public static final int cardpin = 0x7f030019;

    public static final int cashcardmanager = 0x7f03001a;

    public static final int check_info_table = 0x7f03001b;

    public static final int confirm_dialog = 0x7f03001c;

    public static final int confirm_photo_msg = 0x7f03001d;

    public static final int confirm_upload = 0x7f03001e;

    public static final int delete_layout = 0x7f03001f;

    /**
     * StyleIds.dialog is a different value, 0x7f0b0026; only the class name tells the two apart.
     */
    public static final int dialog = 0x7f030020;

    public static final int emv_app_dialog = 0x7f030021;

    public static final int fast_transfer_cardpackage = 0x7f030022;

    public static final int financ_index = 0x7f030023;

    public static final int findpassword = 0x7f030024;

    public static final int fragment_home = 0x7f030025;

    public static final int fragment_home_item = 0x7f030026;

    public static final int fragment_my = 0x7f030027;

    public static final int fragment_my_item = 0x7f030028;

    public static final int fragment_receivables = 0x7f030029;

    public static final int fragment_service = 0x7f03002a;

    public static final int functions = 0x7f03002b;

    public static final int gffound_index = 0x7f03002c;

    public static final int gffound_records_item = 0x7f03002d;

    public static final int gffound_refresh_footer = 0x7f03002e;

    public static final int gffound_refresh_header = 0x7f03002f;

    public static final int gffound_transaction_record = 0x7f030030;

    public static final int head_panel_layout = 0x7f030031;

    public static final int hp_about = 0x7f030032;

    public static final int hp_can_clear_edit_text = 0x7f030033;

    public static final int hp_mulitrate = 0x7f030034;

    public static final int hp_number_keyboard = 0x7f030035;

    public static final int hp_version_instruction = 0x7f030036;

    public static final int hp_vpos_keyboard = 0x7f030037;

    public static final int icc_activity_main = 0x7f030038;

    public static final int image_text_layout = 0x7f030039;

    public static final int kalefudialog = 0x7f03003a;

    public static final int keyboard0 = 0x7f03003b;

    public static final int landi_choose_bond_blue_listview_item = 0x7f03003c;

    public static final int large_image = 0x7f03003d;

    public static final int layout_four_element = 0x7f03003e;

    public static final int layout_four_element_screen = 0x7f03003f;

    public static final int layout_login_text_item = 0x7f030040;

    public static final int layout_main_tab = 0x7f030041;

    public static final int layout_notice = 0x7f030042;

    public static final int layout_notice_details = 0x7f030043;

    public static final int layout_notice_item = 0x7f030044;

    public static final int layout_setting = 0x7f030045;

    public static final int layout_wating_for_bind_devic_bluetooth = 0x7f030046;

    /**
     * Differs from IdResources.main (0x7f0c0001) even though the names match.
     */
    public static final int main = 0x7f030047;

    /**
     * main2 gets 0x48, ahead of main_tabs at 0x49, because the character 2 (0x32) sorts before the
     * underscore (0x5F).
     */
    public static final int main2 = 0x7f030048;

    public static final int main_tabs = 0x7f030049;

    /**
     * mainviewpager1 follows main_tabs because the underscore (0x5F) sorts before v (0x76).
     */
    public static final int mainviewpager1 = 0x7f03004a;

    public static final int mainviewpager2 = 0x7f03004b;

    /**
     * modify_cashcard (0x4c) comes before modifyloginpassword (0x4d) by the same
     * underscore-before-letters rule.
     */
    public static final int modify_cashcard = 0x7f03004c;

    public static final int modifyloginpassword = 0x7f03004d;

    public static final int modifyphone = 0x7f03004e;

    public static final int more_item = 0x7f03004f;

    public static final int mulitrate_item = 0x7f030050;

    public static final int myspinnerdropdown = 0x7f030051;

	public static final int newphone = 0x7f030052;

    public static final int nokeyboard = 0x7f030053;

    public static final int open_msg_phototemplate = 0x7f030054;

    public static final int p_baseinfo = 0x7f030055;

    public static final int p_login = 0x7f030056;

    public static final int p_register = 0x7f030057;

    public static final int p_register_result = 0x7f030058;

    /**
     * pin_dialog (0x59) follows every p_ name because the underscore sorts before i.
     */
    public static final int pin_dialog = 0x7f030059;

    public static final int pop_subbank_dialog = 0x7f03005a;

    public static final int purchase_applyresult = 0x7f03005b;

    public static final int pwdscreen = 0x7f03005c;

    public static final int quailification_pic = 0x7f03005d;

    public static final int quailification_pic_item = 0x7f03005e;

    public static final int qualification_information = 0x7f03005f;

    public static final int querybills = 0x7f030060;

    /**
     * querybills is 0x60, this _zzt variant 0x61, then querybillspath 0x62: the underscore variant
     * comes first because 0x5F is below p (0x70).
     */
    public static final int querybills_zzt = 0x7f030061;

    public static final int querybillspath = 0x7f030062;

    public static final int querybillspath_zzt = 0x7f030063;

    public static final int real_name_authentication = 0x7f030064;

    public static final int redeem_fund = 0x7f030065;

    public static final int redemption_result = 0x7f030066;

    public static final int refer_process_dialog = 0x7f030067;

    public static final int result_bill_item = 0x7f030068;

    public static final int search_bt_name = 0x7f030069;

    /**
     * securitykeyboard0 (0x6a) sits far from keyboard0 (0x3b) because position depends on the
     * whole name from its first character, not on shared endings.
     */
    public static final int securitykeyboard0 = 0x7f03006a;

    public static final int select_device_model_list_item = 0x7f03006b;

    /**
     * setting is 0x6c and setting_location is 0x6d, because a name that is a prefix of another
     * sorts first.
     */
    public static final int setting = 0x7f03006c;

    public static final int setting_location = 0x7f03006d;

    public static final int showhtml = 0x7f03006e;

    public static final int signature_activity = 0x7f03006f;

    public static final int signature_phone = 0x7f030070;

    public static final int simple_list_item = 0x7f030071;

    public static final int submitsuccess = 0x7f030072;

    public static final int super_transfer_account = 0x7f030073;

    public static final int super_transfer_confirm = 0x7f030074;

    public static final int swiper_bluetooth_select = 0x7f030075;

    public static final int swiper_item = 0x7f030076;

    public static final int swiper_on = 0x7f030077;

    public static final int swiper_select = 0x7f030078;

    /**
     * The swiper_ names take 0x75 to 0x78 before swipercard at 0x79; swiperscreen and
     * swipert_activity follow.
     */
    public static final int swipercard = 0x7f030079;

    public static final int swiperscreen = 0x7f03007a;

    public static final int swipert_activity = 0x7f03007b;

    public static final int test = 0x7f03007c;

    public static final int top_bar = 0x7f03007d;

    public static final int trans_failure_bill = 0x7f03007e;

    public static final int trans_successed_bill = 0x7f03007f;

    public static final int trans_successed_bill_up = 0x7f030080;

    /**
     * trans_super_failed_bill (0x81) follows trans_successed_bill_up (0x80) because c sorts before
     * p, and the transfer_ names come after every trans_ name.
     */
    public static final int trans_super_failed_bill = 0x7f030081;

    public static final int trans_super_successed_bill = 0x7f030082;

    public static final int transfer_cash_limit_management = 0x7f030083;

    public static final int transfer_confirm = 0x7f030084;

    public static final int vpos = 0x7f030085;

    public static final int wd_query = 0x7f030086;

    public static final int wd_query_header = 0x7f030087;

    public static final int welcome = 0x7f030088;

    public static final int withdraw = 0x7f030089;

    /**
     * Last entry, 0x8a (138), so the names occupy indices 0 through 138, which makes 139 layout
     * constants.
     */
    public static final int withdrawrecords = 0x7f03008a;
}
