/*
 * Lets a logged-in user turn a typed code into a gift card and choose one of their unused cards
 * for the parent page. Show reuses one page instance: it sets the parent, shows the page, then
 * fetches the card list. A list download replaces giftCardVector and redraws the cards with the
 * "no card" option selected. A successful code check puts the new card at the front of
 * giftCardVector and selects it. Radio index 0 means no card, and index i maps to giftCardVector
 * element i-1, so the confirm button can pass a card or null to a BuyPage parent. onBack clears
 * the input, the cards and the group, hides the list section and cancels running downloads.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.GiftCard;
import com.alvatix.data.GiftCardCheck;
import com.alvatix.data.GiftCards;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.MultiRowButtonGroup;
import com.alvatix.usercontrol.MultiRowRadioButton;
import com.alvatix.usercontrol.TextBox;
import com.alvatix.utils.CalendarFormat;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class GiftCardPage extends BasePage {
	
	/**
	 * Created on the first Show and kept afterwards, so its fields carry over between visits until
	 * onBack clears them.
	 */
	private static GiftCardPage _GiftCardPage = null;
	
	public static void Show(BasePage parentPage) {
		if(_GiftCardPage == null) {
			_GiftCardPage = new GiftCardPage();
		}
		
		_GiftCardPage.setParent(parentPage);
		_GiftCardPage.show();
		// Fetching after show() matters because the login prompt in getListGiftCard only appears
		// while this page is the current form.
		_GiftCardPage.getListGiftCard();
	}
	
	private TextBox checkCodeTextBox = null;
	private Button checkButton = null;
	private ContentContainer listContentContainer = null;
	private Container innerContainer = null;
	private MultiRowButtonGroup giftcardButtonGroup = null;
	private Button selectedButton = null;
	
	/**
	 * Cards in display order, with element i shown at radio index i+1; null until the first
	 * successful list or check reply.
	 */
	private Vector giftCardVector = null;
	
	/**
	 * Each downloader is built on first use with its own listener and then reused for every later
	 * request.
	 */
	private DataDownload checkDownload = null;
	private DataDownload listDownload = null;
	
	public GiftCardPage() {
		super();
		setTitle("使用代金券");
		
		mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		Container checkContent = new Container(new BoxLayout(BoxLayout.Y_AXIS));
			
		String[] checkHintStrings = new String[] {
				"提示：输入糯米优惠码后",
				"将转换为代金券",
		};
		
		for(int i=0; i<checkHintStrings.length; i++) {
			Label label = new Label(checkHintStrings[i]);
			checkContent.addComponent(label);
			label.setPreferredW(340);
			label.setPreferredH(25);
			label.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			label.getStyle().setFgColor(0x919191);
			label.getStyle().setAlignment(Label.CENTER);
		}
		
		checkCodeTextBox = new TextBox(TextArea.ANY);
		checkContent.addComponent(checkCodeTextBox);
		checkCodeTextBox.setHint("请输入糯米优惠码");
		checkCodeTextBox.getStyle().setMargin(Component.LEFT, 15);
		checkCodeTextBox.getStyle().setMargin(Component.RIGHT, 15);
		checkCodeTextBox.getStyle().setMargin(Component.TOP, 10);
		
		Container buttonContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		checkContent.addComponent(buttonContainer);
		buttonContainer.getStyle().setMargin(Component.TOP, 10);
		
		checkButton = UserInterface.createBigButton("确定");
		buttonContainer.addComponent(checkButton);
		// The left margin centres the button: (content width - button width) / 2, so a 340-wide
		// content and a 200-wide button give 70.
		buttonContainer.getStyle().setMargin(Component.LEFT, ( checkContent.getPreferredW() - checkButton.getPreferredW() ) / 2 );
		checkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				checkGiftCard();
			}
		});
		
		ContentContainer checkContentContainer = new ContentContainer( checkContent, 0, 0 );
		mainContainer.addComponent(checkContentContainer);
		checkContentContainer.getStyle().setMargin(Component.TOP, 5);
		checkContentContainer.getStyle().setMargin(Component.LEFT, 0);
		
		Container listContent = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		Label listTitleLabel = new Label("选择代金券");
		listContent.addComponent(listTitleLabel);
		listTitleLabel.setPreferredW(340);
		listTitleLabel.setPreferredH(25);
		listTitleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
		listTitleLabel.getStyle().setFgColor(0x62778A);
		listTitleLabel.getStyle().setAlignment(Label.CENTER);
		
		Label listHintLabel = new Label("(代金券不找零,只能一次性消费)");
		listContent.addComponent(listHintLabel);
		listHintLabel.setPreferredW(340);
		listHintLabel.setPreferredH(25);
		listHintLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
		listHintLabel.getStyle().setFgColor(0x919191);
		listHintLabel.getStyle().setAlignment(Label.CENTER);
		
		Label spLabel = new Label();
		listContent.addComponent(spLabel);
		spLabel.getStyle().setBgColor(0x919191);
		spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		spLabel.getStyle().setMargin(Component.TOP, 15);
		spLabel.getStyle().setMargin(Component.BOTTOM, 15);
		spLabel.setPreferredW(348);
		spLabel.setPreferredH(1);
		
		// Fixed 335 by 193 viewport; innerContainer grows inside it and the viewport scrolls
		// vertically.
		int width = 335, height = 193;
		Container scrollContainer = new Container(new CoordinateLayout(width, height));
		listContent.addComponent(scrollContainer);
		scrollContainer.setPreferredW(width);
		scrollContainer.setPreferredH(height);
		scrollContainer.setScrollableY(true);
		scrollContainer.getStyle().setMargin(Component.RIGHT, 5);
		
		innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		scrollContainer.addComponent(innerContainer);
		
		Container selectedButtonContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		listContent.addComponent(selectedButtonContainer);
		selectedButtonContainer.getStyle().setMargin(Component.TOP, 10);
		
		selectedButton = UserInterface.createBigButton("确定");
		selectedButtonContainer.addComponent(selectedButton);
		// This centres against checkContent's width, the same width used for the check button.
		selectedButtonContainer.getStyle().setMargin(Component.LEFT, ( checkContent.getPreferredW() - selectedButton.getPreferredW() ) / 2 );
		selectedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int selected = -1;
				GiftCard selectedCard;
				// With no group (no cards) or no selection, the parent's card is left as it was
				// and the page simply goes back.
				if(giftcardButtonGroup != null && (selected = giftcardButtonGroup.getSelectedIndex()) != -1) {
					// index 0 is the "no gift card" option, the cards follow it
					if(selected == 0) {
						selectedCard = null;
					} else {
						selectedCard = (GiftCard)giftCardVector.elementAt(selected - 1);
					}
					
					// Only a BuyPage parent receives the choice; any other parent just sees this
					// page close.
					if(parentPage instanceof BuyPage) {
						((BuyPage)parentPage).setGiftCard(selectedCard);
					}
				}
				onBack();
			}
		});

		// Built but not added here; showListContentContainer adds it once at least one card
		// exists.
		listContentContainer = new ContentContainer(listContent, 0, 0);
		listContentContainer.getStyle().setMargin(Component.TOP, 5);
		listContentContainer.getStyle().setMargin(Component.LEFT, 0);
	}
	
	protected void onBack() {
		checkCodeTextBox.setText(null);
		
		innerContainer.removeAll();
		giftcardButtonGroup = null;
		
		showListContentContainer(false);
		
		// Requests still running when the user leaves are cancelled, so the next Show starts from
		// the blank state set above.
		if(listDownload != null && listDownload.isDownloading()) {
			listDownload.cancel();
		}
		if(checkDownload != null && checkDownload.isDownloading()) {
			checkDownload.cancel();
		}
		super.onBack();
	}
	
	protected void onRefreshClicked() {
		getListGiftCard();
	}
	
	/**
	 * The cards are the user's, so they are fetched again after a login, such as the re-login
	 * this page asks for when its ticket has expired.
	 */
	protected void onUserInfoChanged(UserInfo newUserInfo) {
		getListGiftCard();
	}
	
	private void checkGiftCard() {
		UserInfo userInfo = clientInfo.getUserInfo();
		if(userInfo == null) {
			// The prompt appears only while this page is in front and no message box is already
			// open; the method returns either way.
			if(getCurrentForm() == self && !MessageBox.isShow) {
				if(MessageBox.Show("您还未登录账号", "立即登录", "取消") == MessageBox.OK) {
					LogPage.Show(self);
				}
			}
			return;
		}
		String code = checkCodeTextBox.getText().trim();
		if(Methods.isNullOrEmpty(code)) {
			showHint("请输入糯米优惠码");
			checkCodeTextBox.setFocus(true);
			return;
		}
		if(checkDownload == null) {
			checkDownload = new DataDownload();
			checkDownload.addDownloadListener(new DataDownloadListener() {
				public void onDownloadStart(Object tag) {
					// The check button stays disabled while a request runs and is re-enabled on
					// every completion below.
					checkButton.setEnabled(false);
				}
				
				public void onDownloadCompleted(int result, Object data, int type, Object tag) {
					String hintString = DataDownload.ResultStrings[result];
					boolean showHint = true;
					// Only Result_Succeed with a GiftCardCheck payload carries a server result. Any
					// other result shows the generic text from ResultStrings.
					if(result == DataDownload.Result_Succeed && data instanceof GiftCardCheck) {
						GiftCardCheck check = (GiftCardCheck)data;
						if(check.result.isSucceed()) {
							if(giftCardVector == null) {
								giftCardVector = new Vector();
							}
							// Putting the new card first places it at radio index 1, which is why
							// showGiftCards is called with 1.
							giftCardVector.insertElementAt(check.giftcard, 0);
							
							showGiftCards(1);
						}
						else if(check.result.isLogExpired()) {
							if(getCurrentForm() == self && !MessageBox.isShow) {
								if(MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
									LogPage.Show(self, true);
								}
								// The hint is suppressed only when the re-login dialog was
								// actually offered.
								showHint = false;
							}
						}
						// Any GiftCardCheck reply, success included, shows the server's message
						// instead of the generic result text.
						hintString = check.result.msg;
					} 
					if(showHint) {
						showHint(hintString);
					}
					checkButton.setEnabled(true);
					repaint();
				}
			});
		}
		checkDownload.giftcardCheck(userInfo.userId, userInfo.ticket, code);
	}
	
	/**
	 * Fetches the user's unused cards. The arguments 0 and 100 are passed to giftcardAll as given.
	 */
	private void getListGiftCard() {
		UserInfo userInfo = clientInfo.getUserInfo();
		if(userInfo == null) {
			if(getCurrentForm() == self && !MessageBox.isShow) {
				if(MessageBox.Show("您还未登录账号", "立即登录", "取消") == MessageBox.OK) {
					LogPage.Show(self);
				}
			}
			return;
		}
		if(listDownload == null) {
			listDownload = new DataDownload();
			listDownload.addDownloadListener(new DataDownloadListener() {
				public void onDownloadStart(Object tag) {
					// startRefresh here is paired with endRefresh on every completion, whatever
					// the result.
					startRefresh();
				}
				
				public void onDownloadCompleted(int result, Object data, int type, Object tag) {
					String hintString = DataDownload.ResultStrings[result];
					boolean showHint = true;
					if(result == DataDownload.Result_Succeed && data instanceof GiftCards) {
						GiftCards giftCards = (GiftCards)data;
						if(giftCards.result.isSucceed()) {
							giftCardVector = null;
							// The server list replaces the vector entirely, so a card added by a
							// check stays only if the server returns it.
							giftCardVector = giftCards.giftcards;
							showGiftCards(0);
						}
						else if(giftCards.result.isLogExpired()) {
							if(getCurrentForm() == self && !MessageBox.isShow) {
								if(MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
									LogPage.Show(self, true);
								}
								showHint = false;
							}
						} else {
							// Unlike the check listener, a successful list keeps the generic
							// ResultStrings text as its hint.
							hintString = giftCards.result.msg;
						}
					} 
					if(showHint) {
						showHint(hintString);
					}
					endRefresh();
				}
			});
		}
		// Giftcard_Unused_Index limits the reply to unused cards.
		listDownload.giftcardAll(userInfo.userId, userInfo.ticket, 0, 100, ClientInfo.Giftcard_Unused_Index);
	}
	
	/**
	 * Rebuilds the radio group from giftCardVector and selects selectIndex, a radio index where 0
	 * means no card.
	 */
	private void showGiftCards(int selectIndex) {
		// A null vector leaves the current list untouched.
		if(giftCardVector == null) return;
		
		try {
			giftcardButtonGroup = null;
			innerContainer.removeAll();
			
			int length = giftCardVector.size();
			// With zero cards the list section is hidden and giftcardButtonGroup stays null, so
			// confirm only goes back.
			showListContentContainer(length > 0);
			if(length > 0) {
				// One extra slot for the "no card" option: two cards give three buttons, and
				// indices 1 and 2 map to elements 0 and 1.
				MultiRowRadioButton[] radioButtons = new MultiRowRadioButton[length + 1];
				GiftCard card;
				radioButtons[0] = new MultiRowRadioButton("不使用代金券", null);
				for(int i=1; i<radioButtons.length; i++) {
					card = (GiftCard)giftCardVector.elementAt(i-1);
					if(card != null) {
						// The label is the formatted worth plus 元, then "|date到期" if an expiry is
						// set, then "|condition" if the condition isn't blank.
						radioButtons[i] = new MultiRowRadioButton(new StringBuffer()
							.append( Methods.formatPrice(card.worth) )
							.append("元")
							.append( card.expiredTimeCalendar == null ? "" : 
								new StringBuffer()
									.append("|")
									.append( CalendarFormat.toYMD(card.expiredTimeCalendar) )
									.append("到期")
									.toString()
							)
							.append(Methods.isNullOrWhitespace(card.condition) ? "" : 
								new StringBuffer()
									.append("|")
									.append(card.condition)
									.toString()
							)
							.toString(), 
						null);
					} 
				}
				giftcardButtonGroup = new MultiRowButtonGroup(radioButtons, true);
				giftcardButtonGroup.setSelectedIndex(selectIndex);
				
				innerContainer.addComponent(giftcardButtonGroup);
				repaint();
				
				System.gc();
			}
		} catch(Exception ex) {
		}
	}
	
	/**
	 * The checks make repeated calls harmless: the section is never added twice or removed when
	 * absent.
	 */
	private void showListContentContainer(boolean isShown) {
		if(listContentContainer != null) {
			if(isShown) {
				if(!mainContainer.contains(listContentContainer)) {
					mainContainer.addComponent(listContentContainer);
				}
			} else {
				if(mainContainer.contains(listContentContainer)) {
					mainContainer.removeComponent(listContentContainer);
				}
			}
			repaint();
		}
	}
}
