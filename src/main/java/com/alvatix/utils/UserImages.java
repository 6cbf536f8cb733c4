/*
 * Holds the interface's bitmaps as public static fields, each filled by one ImageHelper.getImage
 * call with a resource path when the class is first initialized. Java runs these initializers
 * once, in the order written, so the first access to any field loads every image listed here, and
 * an exception thrown by any call would surface from that first access. Fields are grouped by
 * screen or widget, and many come in sets of normal, pressed, focused or disabled variants held as
 * separate images. Some are arrays indexed by button piece or tab position. ALVATIX_LOADING_IMAGE
 * is the only non-final field; it starts null and nothing in this class assigns it.
 */
package com.alvatix.utils;

import com.alvatix.connect.ImageHelper;
import com.sun.lwuit.Image;

/**
 * 管理各类图片
 */
public class UserImages {

	/** 通用 **/
	public static Image ALVATIX_LOADING_IMAGE = null;
	/**
	 * Each Image below is created once and shared by reference with every caller, so no screen
	 * gets its own copy.
	 */
	public static final Image ALVATIX_LOGO_BG_IMAGE = ImageHelper.getImage("/images/alvatix_logo_bg.png");
	public static final Image ALVATIX_TITLEBAR_BG_IMAGE = ImageHelper.getImage("/images/alvatix_titlebar_bg.jpg");
	/**
	 * Back, exit and refresh each come as two separate resources, a normal file and a _pressed
	 * file, held in adjacent fields.
	 */
	public static final Image ALVATIX_BACK_IMAGE = ImageHelper.getImage("/images/back.png");
	public static final Image ALVATIX_BACK_PRESSED_IMAGE = ImageHelper.getImage("/images/back_pressed.png");
	public static final Image ALVATIX_EXIT_IMAGE = ImageHelper.getImage("/images/exit.png");
	public static final Image ALVATIX_EXIT_PRESSED_IMAGE = ImageHelper.getImage("/images/exit_pressed.png");
	public static final Image ALVATIX_REFRESH_IMAGE = ImageHelper.getImage("/images/refresh.png");
	public static final Image ALVATIX_REFRESH_PRESSED_IMAGE = ImageHelper.getImage("/images/refresh_pressed.png");
	public static final Image ALVATIX_DEFAULT_IMAGE = ImageHelper.getImage("/images/alvatix_default.jpg");
	public static final Image ALVATIX_AVATAR_DEFAULT_IMAGE = ImageHelper.getImage("/images/avatar_default.png");
	/**
	 * The light and deep variants are two separate resource files rather than one image tinted in
	 * code.
	 */
	public static final Image ALVATIX_DOWN_CLICK_LIGHT_IMAGE = ImageHelper.getImage("/images/down_click.png");
	public static final Image ALVATIX_DOWN_CLICK_DEEP_IMAGE = ImageHelper.getImage("/images/down_click_2.png");
	/**
	 * List item background, with its pressed counterpart on the next line loaded as a distinct
	 * resource.
	 */
	public static final Image ALVATIX_LISTBOXITEM_BG_IMAGE = ImageHelper.getImage("/images/listboxitem_bg.png");
	public static final Image ALVATIX_LISTBOXITEM_PRESSED_BG_IMAGE = ImageHelper.getImage("/images/listboxitem_pressed_bg.png");
	public static final Image ALVATIX_AREA_BG_IMAGE = ImageHelper.getImage("/images/area_bg.png");
	public static final Image ALVATIX_LONG_AREA_BG_IMAGE = ImageHelper.getImage("/images/long_area_bg.png");
	public static final Image ALVATIX_MORE_TOP_BG_IMAGE = ImageHelper.getImage("/images/more_top_bg.png");
	public static final Image ALVATIX_MORE_TOP_PRESSED_IMAGE = ImageHelper.getImage("/images/more_top_pressed.png");
	public static final Image ALVATIX_USER_BG_IMAGE = ImageHelper.getImage("/images/user_bg.png");
	
	/**
	 * Three textbox states (normal, focused, disabled), then the same three states again for the
	 * short textbox resources, six fields in all.
	 */
	public static final Image ALVATIX_TEXTBOX_BG_IMAGE = ImageHelper.getImage("/images/textbox_bg.png");
	public static final Image ALVATIX_TEXTBOX_FOCUSED_BG_IMAGE = ImageHelper.getImage("/images/textbox_focused_bg.png");
	public static final Image ALVATIX_TEXTBOX_DISABLED_BG_IMAGE = ImageHelper.getImage("/images/textbox_disabled_bg.png");
	public static final Image ALVATIX_TEXTBOX_SHORT_BG_IMAGE = ImageHelper.getImage("/images/textbox_short_bg.png");
	public static final Image ALVATIX_TEXTBOX_SHORT_FOCUSED_BG_IMAGE = ImageHelper.getImage("/images/textbox_short_focused_bg.png");
	public static final Image ALVATIX_TEXTBOX_SHORT_DISABLED_BG_IMAGE = ImageHelper.getImage("/images/textbox_short_disabled_bg.png");
	/**
	 * Title background named for two lines, separate from the detail title background below it.
	 */
	public static final Image ALVATIX_TITLE_BG_2LINE_IMAGE = ImageHelper.getImage("/images/title_bg_2line.png");
	public static final Image ALVATIX_DETAIL_TITLE_BG_IMAGE = ImageHelper.getImage("/images/detail_title_bg.png");
	
	/** ITEMBUTTON 背景 **/
	public static final Image[] ITEMBUTTON_BG_IMAGES = {
			ImageHelper.getImage("/itembutton/top.png"),
			ImageHelper.getImage("/itembutton/center.png"),
			ImageHelper.getImage("/itembutton/bottom.png"),
			ImageHelper.getImage("/itembutton/whole.png")};
	
	/**
	 * Parallel to ITEMBUTTON_BG_IMAGES: index 0 is top, 1 center, 2 bottom and 3 whole in both
	 * arrays, so one index selects the same piece in either state; reordering one array without
	 * the other would pair mismatched normal and pressed pieces.
	 */
	public static final Image[] ITEMBUTTON_PRESSED_BG_IMAGES = {
			ImageHelper.getImage("/itembutton/top_pressed.png"),
			ImageHelper.getImage("/itembutton/center_pressed.png"),
			ImageHelper.getImage("/itembutton/bottom_pressed.png"),
			ImageHelper.getImage("/itembutton/whole_pressed.png")};
	
	/**
	 * Single navigation icon for item buttons, with no pressed variant here.
	 */
	public static final Image ITEMBUTTON_NAVIGATION_ICON_IMAGE = ImageHelper.getImage("/itembutton/navigation_icon.png");
	
	/** BUTTON 背景 **/
	public static final Image BUTTON_BG_IMAGE = ImageHelper.getImage("/button/button_bg.png");
	/**
	 * The standard button has normal, pressed and disabled backgrounds; the big button below has
	 * only normal and pressed, with no disabled image in this class.
	 */
	public static final Image BUTTON_PRESSED_BG_IMAGE = ImageHelper.getImage("/button/button_pressed_bg.png");
	public static final Image BUTTON_DISABLED_BG_IMAGE = ImageHelper.getImage("/button/button_disabled_bg.png");
	public static final Image BIG_BUTTON_BG_IMAGE = ImageHelper.getImage("/button/big_button_bg.png");
	public static final Image BIG_BUTTON_PRESSED_BG_IMAGE = ImageHelper.getImage("/button/big_button_pressed_bg.png");
	
	/** USERCONTAINER 背景 **/
	public static final Image USERCONTAINER_TOP_IMAGE = ImageHelper.getImage("/usercontainer/content_container_top.png");
	/**
	 * The container set has top, center and bottom pieces plus a separate title piece, a light
	 * blue background and a preview bottom.
	 */
	public static final Image USERCONTAINER_CENTER_IMAGE = ImageHelper.getImage("/usercontainer/content_container_center.png");
	public static final Image USERCONTAINER_BOTTOM_IMAGE = ImageHelper.getImage("/usercontainer/content_container_bottom.png");
	public static final Image USERCONTAINER_TITLE_IMAGE = ImageHelper.getImage("/usercontainer/content_container_title.png");
	public static final Image USERCONTAINER_LIGHTBLUE_IMAGE = ImageHelper.getImage("/usercontainer/lightblue_bg.png");
	public static final Image USERCONTAINER_PREVIEW_BOTTOM_IMAGE = ImageHelper.getImage("/usercontainer/preview_bottom.png");
	
	/** TAB小图标 **/
	public static final Image ICON_TOP_IMAGE = ImageHelper.getImage("/icons/top.png");
	/**
	 * Two tab icons, top and more, each with no pressed variant.
	 */
	public static final Image ICON_MORE_IMAGE = ImageHelper.getImage("/icons/more.png");
	
	/** 更多页小图标 **/
	public static final Image ICON_ABOUT_IMAGE = ImageHelper.getImage("/icons/about.png");
	/**
	 * Icons for the more page; of these, only the gift card check icon has a pressed counterpart,
	 * on the last line of the group.
	 */
	public static final Image ICON_DISCLAIMER_IMAGE = ImageHelper.getImage("/icons/disclaimer.png");
	public static final Image ICON_FEEDBACK_IMAGE = ImageHelper.getImage("/icons/feedback.png");
	public static final Image ICON_LOG_IMAGE = ImageHelper.getImage("/icons/log.png");
	public static final Image ICON_PHONE_IMAGE = ImageHelper.getImage("/icons/phone.png");
	public static final Image ICON_POINT_IMAGE = ImageHelper.getImage("/icons/point.png");
	public static final Image ICON_REGISTER_IMAGE = ImageHelper.getImage("/icons/register.png");
	public static final Image ICON_ACTIVE_IMAGE = ImageHelper.getImage("/icons/active.png");
	public static final Image ICON_SETTINGS_IMAGE = ImageHelper.getImage("/icons/settings.png");
	public static final Image ICON_SUPPORT_SHOP_IMAGE = ImageHelper.getImage("/icons/support_shop.png");
	public static final Image ICON_UPDATE_IMAGE = ImageHelper.getImage("/icons/update.png");
	public static final Image ICON_CHECK_GIFTCARD_IMAGE = ImageHelper.getImage("/icons/check_giftcard.png");
	public static final Image ICON_CHECK_GIFTCARD_PRESSED_IMAGE = ImageHelper.getImage("/icons/check_giftcard_pressed.png");
	

	/** 加载、复选及单选图标 **/
	public static final Image ALVATIX_LOADING_ICON_IMAGE = ImageHelper.getImage("/icons/loading_icon.png");
	/**
	 * Checkbox icons cover four cases: checked or unchecked, each enabled or disabled.
	 */
	public static final Image ALVATIX_CHECKED_ICON_IMAGE = ImageHelper.getImage("/icons/checked.png");
	public static final Image ALVATIX_UNCHECKED_ICON_IMAGE = ImageHelper.getImage("/icons/unchecked.png");
	public static final Image ALVATIX_CHECKED_DISABLED_ICON_IMAGE = ImageHelper.getImage("/icons/checked_disabled.png");
	public static final Image ALVATIX_UNCHECKED_DISABLED_ICON_IMAGE = ImageHelper.getImage("/icons/unchecked_disabled.png");
	/**
	 * The selected and unselected icons follow the same four-way layout as the checkbox icons
	 * above.
	 */
	public static final Image ALVATIX_SELECTED_ICON_IMAGE = ImageHelper.getImage("/icons/selected.png");
	public static final Image ALVATIX_UNSELECTED_ICON_IMAGE = ImageHelper.getImage("/icons/unselected.png");
	public static final Image ALVATIX_SELECTED_DISABLED_ICON_IMAGE = ImageHelper.getImage("/icons/selected_disabled.png");
	public static final Image ALVATIX_UNSELECTED_DISABLED_ICON_IMAGE = ImageHelper.getImage("/icons/unselected_disabled.png");

	
	/** 首页 **/
	public static final Image HOMEPAGE_CATALOG_SELECTOR_DIALOG_BG_IMAGE = ImageHelper.getImage("/homepage/catalog_selector_dialog_bg.png");

	// TAB
	public static final Image HOMEPAGE_TAB_BG_IMAGE = ImageHelper.getImage("/homepage/tab_bg.png");
	/**
	 * Index order is today deals, vouchers, my alvatix. Final fixes only the array reference, so any
	 * caller can still replace an entry, and every user of this array sees the change.
	 */
	public static final Image HOMEPAGE_TABS_IMAGES[] = {
			ImageHelper.getImage("/homepage/tab_todaydeals.png"),
			ImageHelper.getImage("/homepage/tab_vouchers.png"),
			ImageHelper.getImage("/homepage/tab_mynuomi.png")};
	
	// 单聚对列表项
	public static final Image HOMEPAGE_VOUCHER_SMS_IMAGE = ImageHelper.getImage("/homepage/voucher_sms.png");
	
	// 团购列表项
	public static final Image HOMEPAGE_LOOKED_IMAGE = ImageHelper.getImage("/homepage/looked.png");
	/**
	 * Phone icon in a sold-out form and a normal form, loaded as two separate files.
	 */
	public static final Image HOMEPAGE_SOLDOUT_PHONE_IMAGE = ImageHelper.getImage("/homepage/soldout_phone.png");	
	public static final Image HOMEPAGE_PHONE_IMAGE = ImageHelper.getImage("/homepage/phone.png");	
	
	//最新一期详情
	public static final Image HOMEPAGE_SOLDOUT_IMAGE = ImageHelper.getImage("/homepage/sold_out.png");
	/**
	 * This sold-out image is read from the homepage folder and is a different resource from
	 * DEALDETAIL_SOLD_OUT_IMAGE, which has the same file name in the dealdetail folder.
	 */
	public static final Image HOMEPAGE_NEW_IMAGE = ImageHelper.getImage("/homepage/new.png");

	
	/** 分类选择页面 **/
	public static final Image CATALOG_SELECTOR_BG_IMAGE = ImageHelper.getImage("/catalogselector/catalog_selector_bg.jpg");
	/**
	 * Focus highlights for the first-level and second-level selectors are separate images.
	 */
	public static final Image CATALOG_SELECTOR_FOCUS_IMAGE = ImageHelper.getImage("/catalogselector/catalog_selector_focus.png");
	public static final Image CATALOG_SECONDLEVEL_SELECTOR_FOCUS_IMAGE = ImageHelper.getImage("/catalogselector/catalog_secondlevel_selector_focus.png");
	
	
	/** 城市列表页面 **/
	public static final Image FINDCITYSPAGE_SEARCH_ICON_IMAGE = ImageHelper.getImage("/findcityspage/search_icon.png");
	/**
	 * Background of the all-city section and of the search box, beside the search icon above.
	 */
	public static final Image FINDCITYSPAGE_ALLCITY_BG_IMAGE = ImageHelper.getImage("/findcityspage/allcity_bg.jpg");
	public static final Image FINDCITYSPAGE_SEARCHBOX_BG_IMAGE = ImageHelper.getImage("/findcityspage/searchbox_bg.png");
	
	/** 电话、门店等 TAB **/
	public static final Image DETAIL_TAB_BG_IMAGE = ImageHelper.getImage("/detailtab/tab_bg.png");
	/**
	 * Index 0 is phone, 1 addresses and 2 share; all three tabs share the single
	 * DETAIL_TAB_BG_IMAGE background. As with the home tabs, final fixes only the array reference,
	 * so its entries can still be replaced.
	 */
	public static final Image DETAIL_TABS_IMAGES[]={
		ImageHelper.getImage("/detailtab/tab_phone.png"),
		ImageHelper.getImage("/detailtab/tab_addresses.png"),
		ImageHelper.getImage("/detailtab/tab_share.png")};
	
	/** 团购详情页 **/
	// 倒计时背景
	public static final Image DEALDETAIL_COUNT_DOWN_BG_IMAGE = ImageHelper.getImage("/dealdetail/count_down_bg.png");
	
	// 购买按钮
	public static final Image DEALDETAIL_BUY_END_IMAGE = ImageHelper.getImage("/dealdetail/buy_end.png");
	/**
	 * The buy button has three images (normal, pressed, end), and the lottery button below repeats
	 * the same three states.
	 */
	public static final Image DEALDETAIL_BUY_NORMAL_IMAGE = ImageHelper.getImage("/dealdetail/buy_normal.png");
	public static final Image DEALDETAIL_BUY_PRESSED_IMAGE = ImageHelper.getImage("/dealdetail/buy_pressed.png");
	public static final Image DEALDETAIL_LOTTERY_NORMAL_IMAGE = ImageHelper.getImage("/dealdetail/lottery_normal.png");
	public static final Image DEALDETAIL_LOTTERY_PRESSED_IMAGE = ImageHelper.getImage("/dealdetail/lottery_pressed.png");
	public static final Image DEALDETAIL_LOTTERY_END_IMAGE = ImageHelper.getImage("/dealdetail/lottrey_end.png");
	
	/**
	 * Sold-out image for the deal detail page, separate from the buy end image.
	 */
	public static final Image DEALDETAIL_SOLD_OUT_IMAGE = ImageHelper.getImage("/dealdetail/sold_out.png");
	
	// 退款
	public static final Image DEALDETAIL_REFUND_BG_IMAGE = ImageHelper.getImage("/dealdetail/refund_bg.png");
	/**
	 * Two refund conditions, seven-day and expired, each with a plain version and a _no version,
	 * drawn over the shared refund background above.
	 */
	public static final Image DEALDETAIL_REFUND_7DAY_IMAGE = ImageHelper.getImage("/dealdetail/refund_7day.png");
	public static final Image DEALDETAIL_REFUND_7DAY_NO_IMAGE = ImageHelper.getImage("/dealdetail/refund_7day_no.png");
	public static final Image DEALDETAIL_REFUND_EXPIRED_IMAGE = ImageHelper.getImage("/dealdetail/refund_expired.png");
	public static final Image DEALDETAIL_REFUND_EXPIRED_NO_IMAGE = ImageHelper.getImage("/dealdetail/refund_expired_no.png");
	
	
	
	/** 单聚对详情页 **/
	// 虚线
	public static final Image VOUCHERDETAIL_DOTTED_LINE_IMAGE = ImageHelper.getImage("/voucherdetail/dotted_line.png");
	/**
	 * Download button as a normal and pressed pair, below the dotted line image.
	 */
	public static final Image VOUCHERDETAIL_DOWNLOAD_NORMAL_IMAGE = ImageHelper.getImage("/voucherdetail/download_normal.png");
	public static final Image VOUCHERDETAIL_DOWNLOAD_PRESSED_IMAGE = ImageHelper.getImage("/voucherdetail/download_pressed.png");
	
	
	/** 优惠券 **/
	public static final Image COUPON_REMAIN_TIME_BG_IMAGE = ImageHelper.getImage("/coupon/remain_time_bg.png");
	
	// 往期详情
	public static final Image LOTTERYDETAILTAB_TAB_BG_IMAGE = ImageHelper.getImage("/lotterydetailtab/tab_bg.png");
	/**
	 * Only the result tab has a disabled image; this class holds no disabled variant for the share
	 * tab.
	 */
	public static final Image LOTTERYDETAILTAB_RESULT_DISABLED_BG_IMAGE = ImageHelper.getImage("/lotterydetailtab/tab_result_disabled.png");
	/**
	 * Index 0 is result and 1 is share, so index 0 is the tab whose disabled look is the image
	 * above.
	 */
	public static final Image LOTTERYDETAILTAB_TABS_IMAGE[]={
		ImageHelper.getImage("/lotterydetailtab/tab_result.png"),
		ImageHelper.getImage("/lotterydetailtab/tab_share.png")};
}
