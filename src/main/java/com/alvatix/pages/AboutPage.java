/*
 * Builds a static, scrollable information page with three titled sections: version, contact lines
 * and a wrapped introduction. All widgets are created once in the private constructor, and Show
 * reuses one shared instance, only rebinding its parent before showing it. Each section is a
 * fixed-size title label followed by a rounded background box holding a LabelGroup of fixed-height
 * value labels. The finished column is placed at fixed coordinates inside mainContainer, and the
 * scroll area is enlarged slightly so the last line is not flush with the bottom edge.
 */
package com.alvatix.pages;

import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Border;

import java.util.Vector;

public class AboutPage extends BasePage
{
    /**
     * Created lazily on the first Show and kept for the life of the class, so the layout work in
     * the constructor runs once.
     */
    private static AboutPage _AboutPage = null;

    public static void Show(BasePage parentPage)
    {
        if (_AboutPage == null)
        {
            _AboutPage = new AboutPage();
        }
        _AboutPage.setParent(parentPage);
        _AboutPage.show();
    }

    /**
     * 344 is the content width set at the end of the constructor; subtracting 5 twice gives 334
     * for each label.
     */
    private final int Label_Width = 344 - 5 - 5;
    public static final String ABOUT_VERSION_INFO_STRING = "版本信息";
    public static final String ABOUT_VERSION_STRING = "糯米网客户端";
    public static final String ABOUT_CONTACT_US_STRING = "联系我们";
    /**
     * Each entry becomes its own value label, so adding or removing an entry adds or removes one
     * line in the contact box.
     */
    public static final String[] ABOUT_CONTACT_STRINGS = new String[]{
        "糯米群:100000000",
        "糯米微博:",
        "http://weibo.example/dealsite",
        "人人公共主页:",
        "http://page.example/100000000",
        "糯米邮箱:help@dealsite.example",};

    public static final String ABOUT_ALVATIX_STRING = "关于糯米";
    public static final String ABOUT_ALVATIX_INTRODUCTION1 = "糯米网，致力于通过团购的方式向消费者推荐高折扣的本地精品生活服务。";
    public static final String ABOUT_ALVATIX_INTRODUCTION2 = "还窝在家里，做别人眼中的宅男宅女吗？为什么不走出家门去攀岩、去K歌、去享受一顿丰盛的大餐？还在遗憾工作太忙，没时间和死党们欢聚吗？为什么不和闺蜜一起去做个SPA,或者干脆去拍套个性写真？还在纠结口袋里的银子，总觉得做个头发或美甲太贵吗？为什么不找个机会跟朋友们一起团购，杀出个痛快的价格出来？我们提供的解决方案是：每天把最超值的团购消费带到您身边！";
    
    private AboutPage()
    {
        this.self.setTitle("关于");

        hideRefreshIcon();

        Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

        Label versionInfoTitle = createTitleLabel(ABOUT_VERSION_INFO_STRING);
        content.addComponent(versionInfoTitle);

        Container versionInfoBg = createBgContainer();
        content.addComponent(versionInfoBg);

        // The single version line joins the name, " v", the phone version, " (build ", the build
        // day and ")" into one string.
        Label[] labels =
        {
        	createValueLabel(new StringBuffer(ABOUT_VERSION_STRING).append(" v").append(PhoneFunction.getVersion())
        		.append(" (build ").append(PhoneFunction.getBuildDay()).append(")").toString())
        };
        versionInfoBg.addComponent(new LabelGroup(labels));

        Label contactUsTitle = createTitleLabel(ABOUT_CONTACT_US_STRING);
        content.addComponent(contactUsTitle);
        // The top margin separates this title from the box above; it is set after adding because
        // only the style changes, not the layout order.
        contactUsTitle.getStyle().setMargin(Component.TOP, 10);

        Container contactUsBg = createBgContainer();
        content.addComponent(contactUsBg);

        labels = new Label[ABOUT_CONTACT_STRINGS.length];
        for (int i = 0; i < labels.length; i++)
        {
            labels[i] = createValueLabel(ABOUT_CONTACT_STRINGS[i]);
        }
        contactUsBg.addComponent(new LabelGroup(labels));

        Label aboutAlvatixTitle = createTitleLabel(ABOUT_ALVATIX_STRING);
        content.addComponent(aboutAlvatixTitle);
        aboutAlvatixTitle.getStyle().setMargin(Component.TOP, 10);

        Container aboutAlvatixBg = createBgContainer();
        content.addComponent(aboutAlvatixBg);

        // Wrap the introduction texts into lines that fit the label width
        Vector intro1Vector = Methods.splitString(ABOUT_ALVATIX_INTRODUCTION1, UserInterface.FONT_ABOUT_CONTENT, 0, Label_Width - 5);
        // Both texts are wrapped to 334 - 5 = 329 pixels, which leaves room for the 5-pixel left
        // padding that createValueLabel adds.
        Vector intro2Vector = Methods.splitString(ABOUT_ALVATIX_INTRODUCTION2, UserInterface.FONT_ABOUT_CONTENT, 0, Label_Width - 5);
        // The two wrapped texts share one label array: with 2 lines from the first and 10 from the
        // second, there are 12 labels, and index 2 reads element 0 of the second text.
        labels = new Label[intro1Vector.size() + intro2Vector.size()];
        for (int i = 0; i < labels.length; i++)
        {
            String text = null;
            if (i < intro1Vector.size())
            {
                text = (String)intro1Vector.elementAt(i);
            }
            else
            {
                text = (String)intro2Vector.elementAt(i - intro1Vector.size());
            }
            labels[i] = createValueLabel(text);
        }
        aboutAlvatixBg.addComponent(new LabelGroup(labels));

        // Fixes the preferred height at the value computed from the children now, before the
        // column is wrapped at a fixed width of 344.
        content.setPreferredH(content.getPreferredH());
        content.setPreferredW(344);

        ContentContainer contentContainer = new ContentContainer(content, 10, 0);
        // The coordinate area is 10 pixels taller than the content, and the content is placed at y
        // = 5, so 5 pixels of space remain above and below it.
        Container innerContainer = new Container(new CoordinateLayout(contentContainer.getPreferredW(), contentContainer.getPreferredH() + 10));
        innerContainer.addComponent(contentContainer);
        contentContainer.setX(0);
        contentContainer.setY(5);

        mainContainer.addComponent(innerContainer);
        innerContainer.setX(0);
        innerContainer.setY(0);
        // mainContainer switches to coordinate placement at its own preferred size, so
        // innerContainer keeps the (0, 0) position set just above.
        mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(), mainContainer.getPreferredH()));
        mainContainer.setScrollableY(true);
        Dimension dimension = mainContainer.getScrollDimension();
        // Adds 5 pixels to the scroll height so the bottom of the content can scroll fully into
        // view.
        mainContainer.setScrollSize(new Dimension(dimension.getWidth(), dimension.getHeight() + 5));
    }

    /**
     * Title labels are 334 wide and 28 high, with 10 pixels of left padding, so they sit a little
     * to the right of the box contents below them.
     */
    private Label createTitleLabel(String text)
    {
        Label label = new Label(text);
        label.getStyle().setPadding(Component.LEFT, 10);
        label.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
        label.getStyle().setAlignment(Label.LEFT);
        label.setPreferredW(Label_Width);
        label.setPreferredH(28);
        return label;
    }

    /**
     * Value labels are white and 23 high; turning off the trailing "..." means a text that is too
     * long is cut without an ellipsis, which is why long texts are pre-wrapped.
     */
    private Label createValueLabel(String text)
    {
        Label label = new Label(text);
        label.getStyle().setPadding(Component.LEFT, 5);
        label.getStyle().setFgColor(0xffffff);
        label.getStyle().setFont(UserInterface.FONT_ABOUT_CONTENT);
        label.getStyle().setAlignment(Label.LEFT);
        label.setPreferredW(Label_Width);
        label.setPreferredH(23);
        label.setEndsWith3Points(false);
        return label;
    }

    /**
     * The border is drawn in the same color as the opaque background, so the box appears as one
     * rounded panel, with 5-pixel padding and 3-pixel margins.
     */
    private Container createBgContainer()
    {
        Container container = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        container.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_OPAQUE);
        container.getStyle().setBgColor(0xaebaca);
        container.getStyle().setBorder(Border.createRoundBorder(5, 5, 0xaebaca));
        container.getStyle().setPadding(5, 5, 5, 5);
        container.getStyle().setMargin(3, 3, 3, 3);
        return container;
    }
}
