/*
 * Builds a settings page of three single-item groups: an image-loading toggle, a city switch and a
 * cache-clear action. Each group writes directly to the shared clientInfo or opens another page. A
 * single page instance is created lazily and reused by Show. The city button's hint text is set at
 * construction and refreshed through onCityChanged.
 */
package com.alvatix.pages;

import com.alvatix.data.City;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.listener.CheckButtonCheckedListener;
import com.alvatix.usercontrol.ItemButton;
import com.alvatix.usercontrol.ItemButtonGroup;
import com.alvatix.usercontrol.ItemCheckButton;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.layouts.BoxLayout;

public class SettingsPage extends BasePage {

    private static SettingsPage _SettingsPage = null;

    private ItemButton changeCityButton = null;

    public static void Show(BasePage parentPage) {
        if (_SettingsPage == null) {
            _SettingsPage = new SettingsPage();
        }
        _SettingsPage.setParent(parentPage);
        _SettingsPage.show();
    }

    private SettingsPage() {
        self.setTitle("设置");
        hideRefreshIcon();

        // 内容
        mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        // 常规设置
        ItemCheckButton loadImageButton = new ItemCheckButton(ItemButton.TYPE_WHOLE, "默认不加载图片", !clientInfo.getAutoLoadImage());
        loadImageButton.addCheckedListener(new CheckButtonCheckedListener() {

            public void onChanged(boolean isChecked) {
                clientInfo.setAutoLoadImage(!isChecked);
            }
        });

        ItemButton[] loadImageButtons = {loadImageButton};
        Container loadImageContainer = new ItemButtonGroup(loadImageButtons);
        mainContainer.addComponent(loadImageContainer);
        loadImageContainer.getStyle().setMargin(Component.TOP, 5);

        // 工具设置
        changeCityButton = new ItemButton(ItemButton.TYPE_WHOLE, "城市切换", null, true, new StringBuffer("(").append(clientInfo.getCity().shortName).append(")").toString(), UserInterface.FONT_NORMAL, null);
        changeCityButton.addClickedListener(new ButtonClickedListener() {

            public void onClicked(Object sender) {
                // Passes this page as the parent so the city picker returns here.
                FindCitysPage.Show(self);
            }
        });
        ItemButton[] changeCityButtons = {changeCityButton};
        Container changeCityContainer = new ItemButtonGroup(changeCityButtons);
        mainContainer.addComponent(changeCityContainer);
        changeCityContainer.getStyle().setMargin(Component.TOP, 5);

        // 清空缓存
        ItemButton clearCacheButton = new ItemButton(ItemButton.TYPE_WHOLE, "清空缓存", null, false);
        clearCacheButton.addClickedListener(new ButtonClickedListener() {

            public void onClicked(Object sender) {
                //  确认对话框
                if ((getCurrentForm() == self) && !MessageBox.isShow) {
                    if (MessageBox.Show("确定要清空缓存?", "确定", "取消") == MessageBox.OK) {
                        //  清空缓存
                        startRefresh();
                        showRefreshIcon();
                        clientInfo.clear();
                        showHint("缓存清空完成");
                        hideRefreshIcon();
                        endRefresh();
                        self.repaint();
                    }
                }
            }
        });
        ItemButton[] clearCacheButtons = {clearCacheButton};
        Container clearCacheContainer = new ItemButtonGroup(clearCacheButtons);
        mainContainer.addComponent(clearCacheContainer);
        clearCacheContainer.getStyle().setMargin(Component.TOP, 5);
    }

    /**
     * Updates the city button's hint to the new city's short name, keeping the parenthesised
     * format from the constructor.
     */
    protected void onCityChanged(City newCity) {
        changeCityButton.setHintText(new StringBuffer("(").append(newCity.shortName).append(")").toString());
    }
}
