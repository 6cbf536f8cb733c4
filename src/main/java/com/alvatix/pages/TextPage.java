/*
 * Shows static or supplied text as wrapped label groups, using two separately cached page
 * instances. The no-argument Show uses a disclaimer page whose two fixed paragraphs are laid out
 * once in the constructor. The three-argument Show reuses another instance and calls setText on
 * every visit. setText replaces the title and rebuilds the whole content from the given text.
 */
package com.alvatix.pages;

import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Vector;

public class TextPage extends BasePage {

    /**
     * Holds the disclaimer page, kept apart from _TextPage so that showing arbitrary text never
     * replaces the disclaimer content.
     */
    private static TextPage _DisclaimerPage = null;
    private static TextPage _TextPage = null;

    public static void Show(BasePage parentPage) {
        if (_DisclaimerPage == null) {
            _DisclaimerPage = new TextPage();
        }
        _DisclaimerPage.setParent(parentPage);
        _DisclaimerPage.show();
    }

    public static void Show(BasePage parentPage, String title, String text) {
        if (_TextPage == null) {
            _TextPage = new TextPage(title);
        }
        _TextPage.setParent(parentPage);
        // The instance is built with the first title it receives, so the title and text are
        // reapplied here on every call.
        _TextPage.setText(title, text);
        _TextPage.show();
    }

    private final String disclaimer1 = "1. 任何包含、经由或连接、下载或从任何与有关示例网及其授权网站所获得优惠券的的任何内容、信息或广告，不声明或保证其正确性或可靠性；并且对于用户经示例网及其授权网站上发布的优惠券的内容、广告、展示而购买、取得的任何产品、信息或资料，示例网不负保证责任。用户自行负担使用优惠券的风险。";
    private final String disclaimer2 = "2. 示例网有权但无义务，改善或更正示例网及其授权网站发布的优惠券的任何部分之任何疏漏、错误。";

    /// <summary>
    /// 构造函数（免责申明）
    /// </summary>
    private TextPage() {
        setTitle("免责申明");
        hideRefreshIcon();

        // 免责申明内容
        Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

        // Each paragraph is split into a Vector of lines with the content font and the bound 335,
        // and a LabelGroup renders those lines in the given colour.
        Vector disclaimer1Vector = Methods.splitString(disclaimer1, UserInterface.FONT_ABOUT_CONTENT, 0, 335);
        LabelGroup group1 = new LabelGroup(disclaimer1Vector, UserInterface.FONT_ABOUT_CONTENT, 0x62778a, 28);
       
        content.addComponent(group1);

        Vector disclaimer2Vector = Methods.splitString(disclaimer2, UserInterface.FONT_ABOUT_CONTENT, 0, 335);
        LabelGroup group2 = new LabelGroup(disclaimer2Vector, UserInterface.FONT_ABOUT_CONTENT, 0x62778a, 28);
        content.addComponent(group2);

        ContentContainer contentContainer = new ContentContainer(content, 0, 0);
        mainContainer.addComponent(contentContainer);
        contentContainer.getStyle().setMargin(Component.TOP, 5);
    }

    /// <summary>
    /// 构造函数（抽奖信息专用）
    /// </summary>
    /// <param name="title">标题</param>
    public TextPage(String title) {
        setTitle(title);
        hideRefreshIcon();
    }

    /// <summary>
    /// 设置文本
    /// </summary>
    /// <param name="title">标题</param>
    /// <param name="text">文本内容</param>
    private void setText(String title, String text) {
        setTitle(title);

        // Clears the previous text first, since this instance is reused and would otherwise add
        // content after the old text.
        mainContainer.removeAll();

        // Null, empty or whitespace-only text is replaced with a fixed fallback message, so the
        // page is never blank.
        if (Methods.isNullOrWhitespace(text)) {
            text = "请到www.deals.example查看该抽奖单的结果。";
        }

        Vector textVector = Methods.splitString(text, UserInterface.FONT_NORMAL, 0, 335, "\r\n");
        LabelGroup textGroup = new LabelGroup(textVector, UserInterface.FONT_NORMAL, 0x62778a, 30);
        ContentContainer contentContainer = new ContentContainer(textGroup, 0, 0);
        mainContainer.addComponent(contentContainer);
        contentContainer.getStyle().setMargin(Component.TOP, 5);
    }
}
