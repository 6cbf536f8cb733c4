/*
 * A horizontal selector bar. The constructor lays out one button per visible slot over a
 * background image, plus a half-transparent focus label that starts just left of the bar. A click
 * goes through clickedButton to setSelectedIndex. When there are more names than slots, the last
 * slot instead opens a dropdown dialog listing the remaining names. setSelectedIndex stores
 * _index, moves the focus label through setFocusIndex and setMoreShownIndex, and then notifies the
 * registered SelectionChangedListeners. Every index at or past the last slot is shown on that
 * slot, whose text is replaced with the chosen name.
 */
package com.alvatix.usercontrol;

import com.alvatix.dialogs.BaseDialog;
import com.alvatix.dialogs.CatalogMoreDialog;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

/**	选择器控件 */
public class CatalogSelectorControl extends Container{
	/** 自身的引用 */
	private CatalogSelectorControl self = null;
	/** 每个Label 的宽度 */
	private int labelWidth;
	/** 显示几个 */
	private int shownCount = 1;
	/** 显示出来的Button */
	private Button[] shownButtons = null;
	/** 焦点图片 */
	private Label focusImageLabel = null;
	/** 所有Label的字符串 */
	private String[] catalogNames = null;
	/** 是否需要更多的功能 */
	private boolean needShowMore = false;
	/** 类别选中改变的Listener */
	private Vector allListener = null;
	/** 选择了哪个 */
	private int _index = -1;
	
	/**
	 * 构造函数
	 */
	public CatalogSelectorControl(String[] catalogNames, int shownCount
			, Image bgImage, Image focusImage){
		self = this;
		this.shownCount = shownCount;
		this.catalogNames = catalogNames;
		// In "more" mode the last visible slot becomes the entry to the dropdown. For example, 6
		// names with 4 slots makes slot 3 open a list of names 3 to 5.
		needShowMore = shownCount < catalogNames.length;
		// 大小
		int width = bgImage.getWidth();
		int height = bgImage.getHeight();
		self.setPreferredW(width);
		self.setPreferredH(height);
		// 布局
		self.setLayout(new CoordinateLayout(width, height));
		// 背景
		self.getStyle().setBgImage(bgImage);
		// 按钮们
		labelWidth = width/shownCount;
		// The slot width is always width/shownCount, so with fewer names than slots the buttons
		// keep that narrower width. For example, 2 names with shownCount 3 gives two buttons, each
		// a third of the bar wide.
		int labelsCount = Math.min(shownCount, catalogNames.length);
		shownButtons = new Button[labelsCount];
		for (int i=0; i<labelsCount; i++){
			shownButtons[i] = UserInterface.createEmptyButton(UserInterface.FONT_STATIC_WORD);
			// 文本
			shownButtons[i].setText(catalogNames[i]);
			// 添加元素
			self.addComponent(shownButtons[i]);
			// 是否需要更多
			if ((i == shownCount-1) && needShowMore){
				// Only the last slot gets the down icon, and only in "more" mode.
				shownButtons[i].setIcon(UserImages.ALVATIX_DOWN_CLICK_DEEP_IMAGE);
				shownButtons[i].setTextPosition(Label.LEFT);
			}
			// 大小
			shownButtons[i].setPreferredW(labelWidth);
			shownButtons[i].setPreferredH(height);
			// 位置
			shownButtons[i].setX(i*labelWidth);
			shownButtons[i].setY(0);
			// 标签
			shownButtons[i].tag = new Integer(i);
			shownButtons[i].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					Button button = (Button) evt.getSource();
					Integer integer = (Integer) button.tag;
					clickedButton(integer.intValue());
				}
			});
		}
		// 添加焦点图片
		focusImageLabel = new Label();
		self.addComponent(focusImageLabel);
		// 大小
		focusImageLabel.setPreferredW(labelWidth);
		focusImageLabel.setPreferredH(height);
		// 背景
		focusImageLabel.getStyle().setBgImage(focusImage);
		focusImageLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		// 字体
		focusImageLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
		focusImageLabel.getStyle().setAlignment(Component.CENTER);
		// 文字位置
		focusImageLabel.setTextPosition(Label.LEFT);
		// 位置
		focusImageLabel.setY(0);
		// At x = -labelWidth the focus label sits left of the bar, so nothing looks selected until
		// the first selection.
		focusImageLabel.setX(-labelWidth);
	}
	
	/**
	 * 构造函数
	 */
	public CatalogSelectorControl(String[] catalogNames, int shownCount){
		this(catalogNames, shownCount, UserImages.CATALOG_SELECTOR_BG_IMAGE
				, UserImages.CATALOG_SELECTOR_FOCUS_IMAGE);
	}

	/**
	 * 点击
	 * @param	index
	 */
	private void clickedButton(int index){
		// In "more" mode the last slot never selects directly; only a pick in the dialog does.
		if (needShowMore && (index == shownCount-1)){ // 更多
			showMoreDialog();
		}
		else{
			setSelectedIndex(index);
		}
	}
	
	/**
	 * 获取选择的index
	 * @return
	 */
	public int getSelectedIndex(){
		return _index;
	}
	
	/**
	 * 设置选择的index
	 * @param	index
	 */
	public void setSelectedIndex(int index){
		setSelectedIndex(index, true);
	}
	
	/**
	 * 设置选择的index
	 * @param	index
	 */
	public void setSelectedIndex(int index, boolean sendListener){
		// Indexes out of range or equal to the current one are ignored, so re-selecting never
		// fires listeners.
		if (index < catalogNames.length 
				&& index >= 0
				&& index != _index){
			_index = index;
			this.setFocusIndex(index);
			if (sendListener){
				sendListener(index);
			}
		}
	}
	
	/**
	 * 显示更多菜单
	 */
	private void showMoreDialog(){
		// The shared BaseDialog.isShown flag stops a second dialog from opening while one is up.
		if (!BaseDialog.isShown){
			String[] moreStrings = makeMoreStrings();
			Form form = self.getComponentForm();
			int titleHeight = 0;
			if (form != null
					&& form.getTitleArea() != null){
				titleHeight = form.getTitleArea().getPreferredH();
			}
			Container parentContainer = self.getParent();
			int scrollY = 0;
			if (parentContainer != null){
				scrollY = parentContainer.getAbsoluteY() - titleHeight;
			}
			// The dialog's y position is this control's y plus its height, shifted by the form
			// title height and by the parent's absolute y.
			int selectedIndex = CatalogMoreDialog.getSelectIndex(moreStrings
					, self.getY()+titleHeight+self.getPreferredH()+scrollY);
			if (selectedIndex != -1){
				// The dialog index counts from the first name in moreStrings, which is catalog
				// index shownCount-1. For example, with 4 slots a pick of 2 selects catalog index
				// 5.
				int index = selectedIndex+shownCount-1;
				setSelectedIndex(index);
			}
		}
	}
	
	/**
	 * 创建more的String[]
	 * @return
	 */
	private String[] makeMoreStrings(){
		// 获取个数
		int moreCount = catalogNames.length - (shownCount-1);
		// 创建数组
		String[] moreString = new String[moreCount];
		// 复制数据
		int startIndex = shownCount-1;
		// The list starts with the name under the last slot itself. For example, 6 names and 4
		// slots gives moreCount 3, copying names 3, 4 and 5.
		for (int i=0; i<moreCount; i++){
			moreString[i] = catalogNames[i+startIndex];
		}
		// 返回
		return moreString;
	}
	
	/**
	 * 设置选择picture的index
	 * @param	index
	 */
	private void setFocusIndex(int index){
		if (index < 0 || index >= catalogNames.length) return;
		// The label text is updated with the full index before the index is clamped to a slot.
		setMoreShownIndex(index);
		// Indexes past the last slot collapse onto it. For example, index 5 with 4 slots puts the
		// label at x = 3*labelWidth.
		index = Math.min(Math.max(0, index), shownCount-1);
		focusImageLabel.setX(index*labelWidth);
		repaint();
	}
	
	/**
	 * 是否是showMore状态 
	 * @param	index
	 */
	public void setMoreShownIndex(int index){
		// catalogNames is indexed without a range check here, so callers must pass a valid index;
		// setFocusIndex checks the range before calling.
		focusImageLabel.setText(catalogNames[index]);
		// 是否需要显示小图标
		if (index >= (shownCount-1) && index < catalogNames.length){
			shownButtons[shownCount-1].setText(catalogNames[index]);
			focusImageLabel.setIcon(UserImages.ALVATIX_DOWN_CLICK_DEEP_IMAGE);
		}
		else{
			focusImageLabel.setIcon(null);
		}
	}
	
	/**
	 * 添加change的listener
	 * @param listener
	 */
	public void addChangedListener(SelectionChangedListener listener){
		if (allListener == null){
			allListener = new Vector();
		}
		allListener.addElement(listener);
	}
	
	/**
	 * 发送
	 * @param index
	 */
	public void sendListener(int index){
		// Listeners are called in the order they were added; entries of other types are skipped.
		if (allListener != null){
			for (int i=0; i<allListener.size(); i++){
				Object listener = allListener.elementAt(i);
				if (listener instanceof SelectionChangedListener){
					((SelectionChangedListener)listener).onChanged(index);
				}
			}
		}
	}
	
	/**
	 * 重画
	 */
	public void repaint(){
		// Repaints the whole containing form rather than only this control. Nothing happens before
		// the control has been added to a form.
		Form form = self.getComponentForm();
		if (form != null){
			form.repaint();
		}
	}
}
