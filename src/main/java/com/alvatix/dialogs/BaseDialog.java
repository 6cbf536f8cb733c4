/*
 * Base for the app's dialogs: it clears default content and padding, adds a vertical main
 * container for subclasses to fill, and drops pointer releases far from the press so a scroll does
 * not trigger a button.
 */
package com.alvatix.dialogs;

import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.layouts.BoxLayout;

public abstract class BaseDialog extends Dialog{
	protected BaseDialog self=null;
	public static final int CANCEL_INDEX=-1;
	public static boolean isShown = false;

	protected Container mainContainer = null;	
	
	public BaseDialog(){
		self=this;
		self.removeAll();
		self.getStyle().setPadding(0, 0, 0, 0);
		
		mainContainer=new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		self.addComponent(mainContainer);
	}
	//解决当按住滚动时弹起导致触发按钮事件bug
	 private int pressedY = -1;
	 protected int yMaxMoved = 15;

	 public void pointerPressed(int x, int y) {
	  pressedY = y;
	  super.pointerPressed(x, y);
	}

    public void pointerReleased(int x, int y) {
    	// Example: with yMaxMoved 15, a press at y=100 followed by a release at y=120 is
    	// swallowed, while a release at y=110 reaches the button.
    	if (Math.abs(y - pressedY) > yMaxMoved){
    		   return;		
    	}
        super.pointerReleased(x, y);
    }

}
