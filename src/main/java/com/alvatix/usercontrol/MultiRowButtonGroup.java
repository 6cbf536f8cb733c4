/*
 * Stacks an array of MultiRowButtons vertically and listens to the clicks of each shown button.
 * Radio buttons give single selection: the shared listener deselects the previous button and
 * records the clicked one's index. Check buttons are read through getCheckedState. With
 * needMultiPage, ten buttons show at first, and a button built with UserInterface.createButton
 * calls onMore, which appends the next ten and notifies the MoreListeners.
 */
package com.alvatix.usercontrol;

import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.listener.MoreListener;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Vector;

/**
 * Group of multi-row buttons, single select for radio buttons and multi select for check buttons.
 */
public class MultiRowButtonGroup extends Container {
	private MultiRowButton[] _buttons = null;
	private Container moreButtonContainer = null;
	private boolean isMultiSelect = false;
	private final int one_page_count = 10;
	private int selectedIndex = -1;
	private Vector allListeners = null;

	public MultiRowButtonGroup(MultiRowButton[] buttons) {
		this(buttons, false);
	}

	public MultiRowButtonGroup(MultiRowButton[] buttons, boolean needMultiPage) {
		this._buttons = buttons;
		// Tests the array's runtime type, not its elements: only an array created as
		// MultiRowCheckButton[] turns on multi-select.
		isMultiSelect = (buttons instanceof MultiRowCheckButton[]);
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		// For example, 25 buttons with paging show 10 now; without paging all 25 show.
		int showCount = needMultiPage?Math.min(one_page_count, buttons.length):buttons.length;

		for (int i = 0; i < showCount; i++) {
			// A radio button's index is what the listener uses as selectedIndex; onMore sets
			// both for the buttons it shows later.
			buttons[i].index = i;
			this.addComponent(buttons[i]);
			buttons[i].addClickListener(listener);
		}
		
		if(needMultiPage && buttons.length>one_page_count){
			moreButtonContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
			addComponent(moreButtonContainer);
			
			Button moreButton = UserInterface.createButton("\u66f4\u591a");
			moreButtonContainer.addComponent(moreButton);
			moreButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					onMore();
				}
				
			});
		}
	}

	private ButtonClickedListener listener = new ButtonClickedListener() {

		public void onClicked(Object sender) {
			if (!isMultiSelect) {
				int newIndex = ((MultiRowRadioButton) sender).index;

				if (newIndex != selectedIndex) {
					if(selectedIndex != -1)
						((MultiRowRadioButton) _buttons[selectedIndex]).setSelected(false);
					selectedIndex = newIndex;
				}
			} 

		}
	};

	/**
	 * Covers every button in the array, including ones paging has not shown yet; radio groups get
	 * null.
	 */
	public boolean[] getCheckedState(){
		if(isMultiSelect){
			boolean[] result = new boolean[_buttons.length];
			
			for(int i = 0;i<result.length;i++){
				result[i] = ((MultiRowCheckButton)_buttons[i]).isChecked();
			}
			
			return result;
		}else{
			return null;
		}
	}
	
	public int getSelectedIndex(){
		if(isMultiSelect){
			return -1;
		} else {
			return selectedIndex;
		}
	}
	
	/**
	 * Any exception, such as an index outside the array, is swallowed and leaves selectedIndex
	 * unchanged.
	 */
	public void setSelectedIndex(int index){
		try{
		if(!isMultiSelect && index != selectedIndex){
			if(selectedIndex != -1)
				((MultiRowRadioButton)_buttons[selectedIndex]).setSelected(false);
			((MultiRowRadioButton)_buttons[index]).setSelected(true);
			selectedIndex = index;
		}
		}catch (Exception e) {
			
		}
	}
	
	/**
	 * Shows the next page of buttons.
	 */
	private void onMore(){
		if (moreButtonContainer != null && this.contains(moreButtonContainer)){
			removeComponent(moreButtonContainer);
		}
		
		if(_buttons == null)
			return;
		
		// Once the more button's container is removed, the component count equals the number of
		// buttons shown so far, so it is the next index. With 25 buttons, the pages run 10 to 19,
		// then 20 to 24, after which the container is not added back.
		int start = getComponentCount();
		int end = Math.min(start + one_page_count, _buttons.length);
		for (int i=start; i<end; i++){
			MultiRowButton button = _buttons[i];
			if (button != null && !contains(button)){
				button.index = i;
				addComponent(button);
				button.addClickListener(listener);
			}
		}
		
		if (getComponentCount()<_buttons.length && moreButtonContainer != null && !contains(moreButtonContainer)){
			addComponent(moreButtonContainer);
		}
		// MoreListeners are told only after the new page has been added.
		sendMoreListener();
		repaint();
	}
	
	public void addMoreListener(MoreListener listener){
		if (allListeners == null)
			allListeners = new Vector();
		
		if (!allListeners.contains(listener))
			allListeners.addElement(listener);
	}
	
	public void clearMoreListener(){
		if (allListeners != null)
			allListeners.removeAllElements();
	}
	
	private void sendMoreListener(){
		if (allListeners != null){
			for(int i=0; i<allListeners.size(); i++){
				Object o = allListeners.elementAt(i);
				if (o != null && o instanceof MoreListener){
					((MoreListener)o).onMore(this);
				}
			}
		}
	}
	
	public void repaint(){
		Form form = getComponentForm();
		if (form!=null)
			form.repaint();
	}
}
