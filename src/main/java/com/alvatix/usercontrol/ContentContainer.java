/*
 * Frames a component in a three-part image box: a top or titled top image, a centre strip holding
 * the content, and a bottom image. All three are placed by absolute coordinates and centred across
 * the display width. The total height is the top part plus the content's preferred height plus the
 * bottom part, so the content needs its preferred height before construction. setCenterHeight
 * later resizes the middle part and the whole box, moves the bottom image and repaints the form.
 * The string constructor first wraps the text into a LabelGroup.
 */
package com.alvatix.usercontrol;

import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.CoordinateLayout;

/** 圈出内容的Container */
public class ContentContainer extends Container{
	
	/* 自身的引用 */
	private ContentContainer self = null;
	/* 中间Container */
	private Container centerContainer = null;
	/* 底部Container */
	private Container bottomContainer = null;
	/* 底部预留值 */
	private int bottomMargin = 0;
	
	/**
	 * 构造函数
	 */
	public ContentContainer(Component content, Image bottomImage, int topMargin, int bottomMargin){
		self = this;
		// Kept so that setCenterHeight can add the same bottom space again.
		this.bottomMargin = bottomMargin;
		// 高
		int topHeight = Math.max(topMargin, UserImages.USERCONTAINER_TOP_IMAGE.getHeight());
		int bottomHeight = Math.max(bottomMargin, bottomImage.getHeight());
		// 宽
		int width = UserInterface.DISPLAY_WIDTH;
		int height = topHeight + (content == null ? 0 : content.getPreferredH()) + bottomHeight;
		// 布局 
		self.setLayout(new CoordinateLayout(width, height));
		// 宽
		self.setPreferredW(width);
		self.setPreferredH(height);
		// 顶部图片
		Container topContainer = new Container();
		self.addComponent(topContainer);
		// 大小
		topContainer.setPreferredW(UserImages.USERCONTAINER_TOP_IMAGE.getWidth());
		topContainer.setPreferredH(UserImages.USERCONTAINER_TOP_IMAGE.getHeight());
		// 图片
		topContainer.getStyle().setBgImage(UserImages.USERCONTAINER_TOP_IMAGE);
		// 位置
		topContainer.setX((width - topContainer.getPreferredW())/2);
		topContainer.setY(0);
		// 底部图片
		bottomContainer = new Container();
		self.addComponent(bottomContainer);
		// 大小
		bottomContainer.setPreferredW(bottomImage.getWidth());
		bottomContainer.setPreferredH(bottomImage.getHeight());
		// 图片
		bottomContainer.getStyle().setBgImage(bottomImage);
		// 位置
		bottomContainer.setX((width - bottomContainer.getPreferredW())/2);
		// The bottom image is pinned to the bottom edge, so any extra bottomMargin ends up inside
		// the centre part above it.
		bottomContainer.setY(height - bottomContainer.getPreferredH());
		// 中间
		if (content != null){
			centerContainer = new Container(new CoordinateLayout(UserImages.USERCONTAINER_CENTER_IMAGE.getWidth()
					, content.getPreferredH()));
			// 添加到Container上
			self.addComponent(centerContainer);
			// 大小
			centerContainer.setPreferredW(UserImages.USERCONTAINER_CENTER_IMAGE.getWidth());
			// The centre part takes everything between the actual top and bottom images, including
			// any margin excess. For example, a top image of 20 with margin 30, content 100 and a
			// bottom of 15 gives a total of 145 and a centre of 110.
			centerContainer.setPreferredH(height - topContainer.getPreferredH() - bottomContainer.getPreferredH());
			// 位置
			centerContainer.setX((width - centerContainer.getPreferredW())/2);
			centerContainer.setY(topContainer.getPreferredH());
			// 图片
			centerContainer.getStyle().setBgImage(UserImages.USERCONTAINER_CENTER_IMAGE);
			// 内容
			centerContainer.addComponent(content);
			// 位置
			content.setX((centerContainer.getPreferredW() - content.getPreferredW())/2);
			// The content's y offset is how far topMargin exceeds the top image height, and never
			// less than 0.
			content.setY(Math.max(0, topHeight - topContainer.getPreferredH()));
		}
	}
	
	/**
	 * 构造函数
	 */
	public ContentContainer(Component content, int topMargin, int bottomMargin){
		this(content, UserImages.USERCONTAINER_BOTTOM_IMAGE, topMargin, bottomMargin);
	}
	
	/**
	 * 构造函数
	 */
	public ContentContainer(String title, Component content){
		self = this;
		// 高
		int topHeight = UserImages.USERCONTAINER_TITLE_IMAGE.getHeight();
		int bottomHeight = UserImages.USERCONTAINER_BOTTOM_IMAGE.getHeight();
		// 宽
		int width = UserInterface.DISPLAY_WIDTH;
		// The 5 added here matches the content's y offset of 5 set below, so the text has padding
		// under the title.
		int height = topHeight + (content == null ? 0 : content.getPreferredH()+5) + bottomHeight;
		// 布局 
		self.setLayout(new CoordinateLayout(width, height));
		// 宽
		self.setPreferredW(width);
		self.setPreferredH(height);
		// 顶部图片
		Container topContainer = new Container();
		self.addComponent(topContainer);
		// 大小
		topContainer.setPreferredW(UserImages.USERCONTAINER_TITLE_IMAGE.getWidth());
		topContainer.setPreferredH(UserImages.USERCONTAINER_TITLE_IMAGE.getHeight());
		// 图片
		topContainer.getStyle().setBgImage(UserImages.USERCONTAINER_TITLE_IMAGE);
		// 位置
		topContainer.setX((width - topContainer.getPreferredW())/2);
		topContainer.setY(0);
		// 布局
		topContainer.setLayout(new CoordinateLayout(topContainer.getPreferredW(), topContainer.getPreferredH()));
		// 标题
		if (title != null){
			Label titleLabel = new Label(title);
			topContainer.addComponent(titleLabel);
			// 字体
			titleLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
			// 位置
			titleLabel.setX(10);
			// The title is vertically centred within the title image height.
			titleLabel.setY((topHeight - titleLabel.getPreferredH())/2);
		}
		// 底部图片
		bottomContainer = new Container();
		self.addComponent(bottomContainer);
		// 大小
		bottomContainer.setPreferredW(UserImages.USERCONTAINER_BOTTOM_IMAGE.getWidth());
		bottomContainer.setPreferredH(UserImages.USERCONTAINER_BOTTOM_IMAGE.getHeight());
		// 图片
		bottomContainer.getStyle().setBgImage(UserImages.USERCONTAINER_BOTTOM_IMAGE);
		// 位置
		bottomContainer.setX((width - bottomContainer.getPreferredW())/2);
		bottomContainer.setY(height - bottomContainer.getPreferredH());
		// 中间
		if (content != null){
			centerContainer = new Container(new CoordinateLayout(UserImages.USERCONTAINER_CENTER_IMAGE.getWidth()
					, content.getPreferredH()));
			// 添加到Container上
			self.addComponent(centerContainer);
			// 大小
			centerContainer.setPreferredW(UserImages.USERCONTAINER_CENTER_IMAGE.getWidth());
			centerContainer.setPreferredH(height - topContainer.getPreferredH() - bottomContainer.getPreferredH());
			// 位置
			centerContainer.setX((width - centerContainer.getPreferredW())/2);
			centerContainer.setY(topContainer.getPreferredH());
			// 图片
			centerContainer.getStyle().setBgImage(UserImages.USERCONTAINER_CENTER_IMAGE);
			// 内容
			centerContainer.addComponent(content);
			// 位置
			content.setX((centerContainer.getPreferredW() - content.getPreferredW())/2);
			content.setY(5);
		}
		// 样式
		self.getStyle().setMargin(Component.TOP, 5);
	}
	
	/**
	 * 构造函数
	 */
	public ContentContainer(String title, String content){
		// The text is HTML-replaced, split into lines that fit 335 pixels in FONT_NORMAL at "\r\n"
		// breaks, and shown as a LabelGroup in colour 0x62778a.
		this(title, new LabelGroup(Methods.splitString(Methods.replaceHtmlStrs(content)
				, UserInterface.FONT_NORMAL, 0, 335, "\r\n"), UserInterface.FONT_NORMAL, 0x62778a, 340, 30));
		self.getStyle().setMargin(Component.TOP, 5);
	}
	
	/**
	 * 改变Center中间的高度
	 */
	public void setCenterHeight(int height){
		if (centerContainer != null){
			// The height passed in is the content height; the stored bottomMargin is added to give
			// the new centre height.
			height = height + bottomMargin;
			// 布局
			int h = self.getPreferredH() + (height - centerContainer.getPreferredH());
			self.setPreferredH(h);
			// Both layouts are rebuilt with the new size so that their coordinate space matches
			// the new preferred heights.
			self.setLayout(new CoordinateLayout(self.getPreferredW(), h));
			// 中间的
			centerContainer.setPreferredH(height);
			centerContainer.setLayout(new CoordinateLayout(UserImages.USERCONTAINER_CENTER_IMAGE.getWidth(), height));
			// 底部
			bottomContainer.setY(h - bottomContainer.getPreferredH());
		}
		// 刷新
		Form form = self.getComponentForm();
		// The repaint runs even when there is no centre part and nothing was resized.
		if (form != null){
			form.repaint();
		}
	}
}
