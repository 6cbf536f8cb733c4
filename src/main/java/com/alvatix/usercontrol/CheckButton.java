/*
 * A toggle button that keeps its own checked flag and shows it through its icon. Each click flips
 * the flag, swaps in the checked or unchecked image and notifies the CheckButtonCheckedListeners
 * in the order they were added. setChecked does the same for changes made in code, but only when
 * the value actually differs. setEnabled switches to the disabled icon variants without touching
 * the flag.
 */
package com.alvatix.usercontrol;

import com.alvatix.listener.CheckButtonCheckedListener;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.plaf.Style;

import java.util.Vector;

public class CheckButton extends Button{
	
	/** 自身引用 */
	private CheckButton self = null;
	/** 是否正被选中 */
	private boolean isChecked = false;
	/** listener */
	private Vector checkAllListener = null;
	
	/**
	 * 构造函数
	 */
	public CheckButton(boolean isChecked, String text){
		self = this;
		// 是否选中
		self.isChecked = isChecked;
		self.setIcon(self.isChecked ? UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE);
		// 文字
		if (text != null)
			self.setText(text);
		// 样式
		Style[] styles = UserInterface.getComponentStyles(self);
		// The style at position 3 gets a lighter grey text colour and all the others the blue-grey
		// one. Every style loses its border, gets the message-box font and a zero background
		// transparency.
		for (int i=0; i<styles.length; i++){
			// 字体颜色
			if (i == 3){
				styles[i].setFgColor(0x919191);
			}
			else{
				styles[i].setFgColor(0x62778a);
			}
			// 边框
			styles[i].setBorder(null);
			// 字体
			styles[i].setFont(UserInterface.FONT_MESSAGEBOX);
			// 透明
			styles[i].setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
		}
		// 点击事件
		self.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// A click always flips the state and notifies, unlike setChecked, which notifies
				// only on a real change.
				self.isChecked = !self.isChecked;
				self.setIcon(self.isChecked ? UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE);
				sendCheckedListener(self.isChecked);
			}
		});
	}
	
	/**
	 * 构造函数
	 */
	public CheckButton(){
		this(false, null);
	}
	
	/**
	 * 构造函数
	 */
	public CheckButton(String text){
		this(false, text);
	}
	
	/**
	 * 添加选中改变的listener
	 * @param listener
	 */
	public void addCheckedListener(CheckButtonCheckedListener listener){
		if (checkAllListener == null){
			checkAllListener = new Vector();
		}
		checkAllListener.addElement(listener);
	}
	
	/**
	 * 选中改变的输出
	 * @param	isChecked
	 */
	public void sendCheckedListener(boolean isChecked){
		if (checkAllListener != null){
			for (int i=0; i<checkAllListener.size(); i++){
				Object o = checkAllListener.elementAt(i);
				// Null entries and entries of other types are skipped; the rest are called in the
				// order they were added.
				if (o != null && o instanceof CheckButtonCheckedListener){
					((CheckButtonCheckedListener)o).onChanged(isChecked);
				}
			}
		}
	}
	
	/**
	 * 设置是否选中
	 * @param	isChecked
	 */
	public void setChecked(boolean isChecked){
		// Notifies only on a real change.
		if (isChecked != this.isChecked){
			this.isChecked = isChecked;
			self.setIcon(self.isChecked ? UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE);
			sendCheckedListener(isChecked);
		}
	}
	
	/**
	 * 是否选中
	 */
	public boolean isChecked(){
		return isChecked;
	}
	
	/**
	 * The icon is chosen from the current flag, so enabling brings back the normal checked or
	 * unchecked image.
	 */
	public void setEnabled(boolean enabled){
		if (enabled)
			self.setIcon(self.isChecked ? UserImages.ALVATIX_CHECKED_ICON_IMAGE : UserImages.ALVATIX_UNCHECKED_ICON_IMAGE);
		else
			self.setIcon(self.isChecked ? UserImages.ALVATIX_CHECKED_DISABLED_ICON_IMAGE
					: UserImages.ALVATIX_UNCHECKED_DISABLED_ICON_IMAGE);
		super.setEnabled(enabled);
	}
}
