/*
 * A fixed-size detail header drawn on a background image. Up to three title characters are stacked
 * in a 44-pixel left column. To the right go up to three wrapped lines of content, or two when a
 * hint line is shown at the bottom. When canClick is set, an empty full-size button covers the
 * area and clickHint replaces the content text, and addActionListener and clearActionListener act
 * on that button; otherwise both do nothing.
 */
package com.alvatix.usercontrol;

import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class DetailTitleContainer extends Container{

	private Button clickButton = null;
	
	/**
	 * 构造函数
	 */
	public DetailTitleContainer(String title
			, String content
			, int contentColor
			, String hint
			, boolean canClick
			, String clickHint){
		// 宽度
		int width = UserImages.ALVATIX_DETAIL_TITLE_BG_IMAGE.getWidth();
		int height = UserImages.ALVATIX_DETAIL_TITLE_BG_IMAGE.getHeight();
		// 布局
		this.setLayout(new CoordinateLayout(width, height));
		// 底部图片
		this.getStyle().setBgImage(UserImages.ALVATIX_DETAIL_TITLE_BG_IMAGE);
		// 设置大小
		this.setPreferredW(width);
		this.setPreferredH(height);
		// 若有点击事件 
		if (canClick){
			clickButton = UserInterface.createEmptyButton();
			this.addComponent(clickButton);
			// 大小
			clickButton.setPreferredW(width);
			clickButton.setPreferredH(height);
			// 位置
			clickButton.setX(0);
			clickButton.setY(0);
		}
		// 最多显示三个
		String[] titleStrings = new String[3];
		for (int i=0; i<titleStrings.length; i++){
			// Short titles are padded with empty strings and long ones cut to their first three
			// characters. For example, "abcd" becomes a, b and c.
			if (title.length()-1 < i){
				titleStrings[i] = "";
			}
			else{
				titleStrings[i] = title.substring(i, i+1);
			}
		}
		// 添加文本群
		LabelGroup titleGroup = new LabelGroup(titleStrings,  UserInterface.FONT_MESSAGEBOX, 0x5c758d, 25);
		this.addComponent(titleGroup);
		// Centres the title column within the 44-pixel strip.
		titleGroup.setX((44 - titleGroup.getPreferredW())/2);
		titleGroup.setY((height - titleGroup.getPreferredH())/2);
		// 能够显示文本的行数
		int contentMaxRow = 3;
		Font contentFont = UserInterface.FONT_NORMAL;
		int hintHeight = 0;
		if (!Methods.isNullOrEmpty(hint)){
			Label hintLabel = new Label("(" + hint + ")");
			this.addComponent(hintLabel);
			// 字体
			hintLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
			hintLabel.getStyle().setFgColor(0x8a9fb6);
			// 位置
			hintLabel.setX(44 + (width - 44 - hintLabel.getPreferredW())/2);
			hintLabel.setY(height - hintLabel.getPreferredH());
			hintHeight = hintLabel.getPreferredH();
			// The hint takes the bottom row, so only two content lines remain.
			contentMaxRow = 2;
		}
		// 内容宽度（字离44的距离5）
		int contentWidth = width - 44 - 10;
		// 内容(canClick的话显示小字)
		String showContent = canClick ? clickHint : content;
		// The width available to the text is the header width less the 44-pixel column and 10
		// pixels of spacing.
		Vector contentVector = Methods.splitString(showContent, contentFont, 0
				, contentWidth, "\r\n");
		// 内容
		String[] contentString = new String[Math.min(contentMaxRow
				, contentVector.size())];
		for (int i=0; i<contentString.length; i++){
			contentString[i] = (String) contentVector.elementAt(i);
			// 最后一行
			if (i == (contentMaxRow - 1)
					&& contentVector.size() > contentMaxRow){
				contentString[i] = contentString[i].substring(0
						, contentString[i].length() - 1) + "...";
			}
		}
		// 文字大小
		int labelHeight = 0;
		if (UserInterface.FONT_LARGE.equals(contentFont)){
			labelHeight = 40;
		}
		else{
			labelHeight = 25;
		}
		// 内容群
		LabelGroup contentGroup = new LabelGroup(contentString, contentFont
				, contentColor
				, labelHeight);
		this.addComponent(contentGroup);
		contentGroup.setX(44 + (width - 44 - contentGroup.getPreferredW())/2);
		// The content is centred vertically in the space above the hint, not in the full height.
		contentGroup.setY((height - hintHeight-contentGroup.getPreferredH())/2);
	}
	
	
	public void addActionListener(ActionListener l){
		if (clickButton != null){
			clickButton.addActionListener(l);
		}
	}
	
	/** 清空Actionlistener */
	public void clearActionListener(){
		if (clickButton != null
				&& clickButton.getListenerVector() != null){
			// Empties the button's listener vector, removing every listener added through
			// addActionListener.
			clickButton.getListenerVector().removeAllElements();
		}
	}
}
