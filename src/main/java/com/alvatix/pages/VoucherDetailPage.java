/*
 * Shows one voucher as a preview card built from a VoucherPreview, followed by a detail list built
 * from a full Voucher. The full Voucher comes from clientInfo's cache or from a DataDownload whose
 * listener caches it. Show reuses one instance: setContent rebuilds the card and clears _voucher,
 * then either draws the cached detail at once or starts onRefresh. The download listener later
 * calls showVoucher. The bottom tabs and the item buttons lead to phone, address, share, shop and
 * disclaimer actions, and most of these need _voucher loaded first. onBack cancels any download
 * and empties the page before handing control to the parent page.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.Voucher;
import com.alvatix.data.VoucherPreview;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.ImageControl;
import com.alvatix.usercontrol.ItemButton;
import com.alvatix.usercontrol.ItemButtonGroup;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.TabControl;
import com.alvatix.utils.CalendarFormat;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class VoucherDetailPage extends BasePage
{
    /**
     * Row width for detail labels that carry the point icon; createLabel also gives these rows a
     * 10 px left margin.
     */
    private final int                 labelWidthWithIcon     = 330;
    /**
     * Width for icon-less continuation rows. It is computed when the instance is built, so
     * UserImages.ICON_POINT_IMAGE must already be loaded before the first Show. For example, with
     * a 20 px icon this gives 325 - 20 = 305.
     */
    private final int                 labelWidth             = 325
                                                                     - UserImages.ICON_POINT_IMAGE
                                                                             .getWidth();
    private final int                 labelHeight            = 30;

    /**
     * Lazily created by Show and reused for every voucher, so fields such as downloadLabel,
     * downloadButton and _voucher carry over between showings unless setContent or onBack resets
     * them.
     */
    private static VoucherDetailPage  _VoucherDetailPage     = null;

    private Container                 scrollContainer        = null;
    private Container                 innerContainer         = null;

    private Label                     downloadLabel          = null;
    private Button                    downloadButton         = null;

    private Container                 sampleContainer        = null;
    private Container                 detailContainer        = null;

    /**
     * Set by setContent; onRefresh reads voucherId from it, and showVoucher reads the business
     * name and expiry time from it.
     */
    private VoucherPreview            _voucherPreview        = null;
    /**
     * Stays null until showVoucher receives data; the phone, address and shop handlers treat null
     * as not loaded yet.
     */
    private Voucher                   _voucher               = null;

    /**
     * Created on the first onRefresh and reused afterwards, so the listener below is registered
     * only once.
     */
    private DataDownload              voucherDownload        = null;
    /**
     * Drives the refresh spinner and turns a completed download into a cached and displayed
     * Voucher.
     */
    private DataDownloadListener      listener               = new DataDownloadListener()
                                                             {

                                                                 public void onDownloadStart(
                                                                         Object tag)
                                                                 {
                                                                     startRefresh();
                                                                 }

                                                                 public void onDownloadCompleted(
                                                                         int result,
                                                                         Object data,
                                                                         int type,
                                                                         Object tag)
                                                                 {
                                                                     // result is used directly as an index into
                                                                     // ResultStrings, so every result code the downloader
                                                                     // reports must have a matching entry.
                                                                     String hintString = DataDownload.ResultStrings[result];

                                                                     // The voucher is cached and shown only when result
                                                                     // is Result_Succeed and the payload really is a Voucher. Any
                                                                     // other payload is ignored, and the spinner then
                                                                     // depends on the check below.
                                                                     if (result == DataDownload.Result_Succeed)
                                                                     {
                                                                         if (data != null
                                                                                 && data instanceof Voucher)
                                                                         {
                                                                             // Cached under the id of whatever preview is current
                                                                             // when the download completes. A later setContent
                                                                             // for the same id then finds it with
                                                                             // getVoucherDetail and skips the download.
                                                                             clientInfo
                                                                                     .setDealDetail(
                                                                                             _voucherPreview.voucherId,
                                                                                             data);
                                                                             showVoucher((Voucher) data);
                                                                         }
                                                                     }
                                                                     // Every result except Result_Cancelled ends the refresh and shows
                                                                     // the hint. Result_Cancelled leaves the spinner running
                                                                     // and shows no message.
                                                                     if (result != DataDownload.Result_Cancelled)
                                                                     {
                                                                         showHint(hintString);
                                                                         endRefresh();
                                                                     }
                                                                 }
                                                             };

    /**
     * Builds the content before setParent and show, so the page never appears with the previous
     * voucher's card.
     */
    public static void Show(BasePage parentPage, VoucherPreview voucherPreview)
    {
        if (_VoucherDetailPage == null)
        {
            // Built only once; later calls reuse the same page and only replace its content.
            _VoucherDetailPage = new VoucherDetailPage();
        }

        _VoucherDetailPage.setContent(voucherPreview);

        _VoucherDetailPage.setParent(parentPage);
        _VoucherDetailPage.show();
    }

    /**
     * Builds the fixed frame once. A coordinate-layout main container holds a scrollable area and
     * a tab bar at the bottom. The scrollable area stacks the sample slot, the detail slot and the
     * item buttons in that order. Only the two slots are refilled per voucher.
     */
    private VoucherDetailPage()
    {
        self.setTitle("优惠券");

        mainContainer.setLayout(new CoordinateLayout(
                mainContainer.getPreferredW(),
                mainContainer.getPreferredH()));

        // 底部选区控件
        TabControl tabControl = new TabControl(
                UserImages.DETAIL_TAB_BG_IMAGE,
                UserImages.DETAIL_TABS_IMAGES,
                false);
        tabControl.setX(0);
        // Places the tab flush with the bottom: y = main height - tab height.
        tabControl.setY(mainContainer.getPreferredH()
                - tabControl.getPreferredH());

        // 中间详情容器
        scrollContainer = new Container();
        scrollContainer.setPreferredW(mainContainer.getPreferredW());
        // The scroll area's height subtracts only the tab's click height, not its full preferred
        // height.
        scrollContainer.setPreferredH(mainContainer.getPreferredH()
                - tabControl.getClickHeight());
        scrollContainer
                .setLayout(new CoordinateLayout(scrollContainer
                        .getPreferredW(),
                        scrollContainer.getPreferredH()));
        // Added before the tab control, which is added further down, so the tab is painted over
        // the scroll area's lower edge.
        mainContainer.addComponent(scrollContainer);

        // 允许滚动
        scrollContainer.setScrollableY(true);

        innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        scrollContainer.addComponent(innerContainer);
        // 10 px of bottom padding leaves space under the last button group when scrolled to the
        // end.
        innerContainer.getStyle().setPadding(Component.BOTTOM, 10);

        // 优惠券样例
        sampleContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        // Slot emptied and refilled by setContent with the preview card.
        innerContainer.addComponent(sampleContainer);

        // 优惠券细节
        detailContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        // Slot emptied and refilled by showVoucher with the voucher details; it sits between the
        // card and the buttons.
        innerContainer.addComponent(detailContainer);

        // 支持店面/免责申明
        ItemButton supportShopButton = new ItemButton(
                ItemButton.TYPE_TOP,
                "支持店面",
                UserImages.ICON_SUPPORT_SHOP_IMAGE,
                true);
        supportShopButton.addClickedListener(new ButtonClickedListener()
        {
            public void onClicked(Object sender)
            {
                onSupportShopClicked();
            }
        });

        ItemButton disclaimerButton = new ItemButton(
                ItemButton.TYPE_BOTTOM,
                "免责申明",
                UserImages.ICON_DISCLAIMER_IMAGE,
                true);
        disclaimerButton.addClickedListener(new ButtonClickedListener()
        {
            public void onClicked(Object sender)
            {
                onDisclaimerClicked();
            }
        });

        ItemButton[] itemButtons = {
                supportShopButton, disclaimerButton };
        // The two buttons are grouped as the top and bottom items of one block, placed 5 px under
        // the details.
        ItemButtonGroup group = new ItemButtonGroup(itemButtons);
        innerContainer.addComponent(group);
        group.getStyle().setMargin(Component.TOP, 5);

        // Added last, so the tab bar is drawn above the scroll area.
        mainContainer.addComponent(tabControl);
        tabControl.addChangedListener(new SelectionChangedListener()
        {
            public void onChanged(int index)
            {
                // Tab positions map to actions: 0 phone, 1 address, 2 share. Any other index is
                // ignored.
                switch (index)
                {
                    case 0:
                        onPhoneClicked();
                        break;
                    case 1:
                        onAddressClicked();
                        break;
                    case 2:
                        onShareClicked();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds the preview card for a new voucher and then shows its detail from the cache or by
     * downloading it.
     */
    private void setContent(VoucherPreview voucherPreview)
    {
        // 1 滚动至顶部
        scrollContainer.setScrollY(0);

        _voucherPreview = voucherPreview;
        // Clears the previous voucher so the handlers report "no data" until the new detail
        // arrives.
        _voucher = null;
        // A null preview stops here after scrolling to the top, without touching the containers
        // and without starting a download.
        if (voucherPreview == null)
        {
            return;
        }

        // 3 样例图片
        sampleContainer.removeAll();
        detailContainer.removeAll();

        Container previewContainer = new Container(new BoxLayout(
                BoxLayout.Y_AXIS));
        previewContainer.getStyle().setPadding(Component.LEFT, 10);
        previewContainer.getStyle().setPadding(Component.RIGHT, 10);

        // 图片 + 标题
        int imageTitleWidth = 340;
        int imageTitleHeight = 90;

        Container imageTitleContainer = new Container(
                new CoordinateLayout(imageTitleWidth, imageTitleHeight));
        imageTitleContainer.setPreferredW(imageTitleWidth);
        imageTitleContainer.setPreferredH(imageTitleHeight);
        previewContainer.addComponent(imageTitleContainer);
        imageTitleContainer.getStyle()
                .setMargin(Component.TOP, 5);
        imageTitleContainer.getStyle()
                .setMargin(Component.LEFT, 10);

        // 图片
        ImageControl image = new ImageControl(150, imageTitleHeight);
        imageTitleContainer.addComponent(image);
        image.setX(0);
        image.setY(0);
        image.setImage(voucherPreview.image, true);

        // 标题
        if (voucherPreview.title != null)
        {
            // The title is wrapped to the space right of the image. With a 150 px image this is
            // 340 - 150 - 15 = 175 px.
            Vector titleVector = Methods.splitString(
                    voucherPreview.title,
                    UserInterface.FONT_NORMAL,
                    0,
                    imageTitleWidth - image.getPreferredW() - 15);
            String[] titleStrings = new String[Math.min(3, titleVector.size())];
            for (int i = 0; i < titleStrings.length; i++)
            {
                titleStrings[i] = (String) titleVector.elementAt(i);
                if (i == 2 && titleVector.size() > 3)
                {
                    titleStrings[i] = titleStrings[i].substring(
                            0,
                            titleStrings[i].length() - 1) + "...";
                }
            }
            LabelGroup titleGroup = new LabelGroup(
                    titleStrings,
                    UserInterface.FONT_NORMAL,
                    UserInterface.COLOR_CONTENT_FG,
                    30);
            imageTitleContainer.addComponent(titleGroup);
            // The title starts 10 px right of the image's edge.
            titleGroup.setX(image.getPreferredW() + 10);
            titleGroup.setY(0);
        }

        // The box takes its width from its background image; its height is fixed at 157 px, and
        // the items below are centered against these two values.
        int blueWidth = UserImages.USERCONTAINER_LIGHTBLUE_IMAGE.getWidth();
        int blueHeight = 157;

        // 蓝色区域
        Container blueContainer = new Container(new CoordinateLayout(
                blueWidth,
                blueHeight));
        blueContainer.setPreferredW(blueWidth);
        blueContainer.setPreferredH(blueHeight);
        previewContainer.addComponent(blueContainer);
        blueContainer.getStyle()
                .setMargin(Component.TOP, 10);
        blueContainer.getStyle()
                .setMargin(Component.LEFT, 5);
        blueContainer.getStyle()
                .setMargin(Component.RIGHT, 5);
        blueContainer.getStyle().setBgImage(
                UserImages.USERCONTAINER_LIGHTBLUE_IMAGE);

        // 有效时间
        if (voucherPreview.expireTimeCalendar != null)
        {
            String endtimeString = "有效时间:"
                    + CalendarFormat.toYMD(voucherPreview.expireTimeCalendar);
            Label endtimeLabel = new Label(endtimeString);
            blueContainer.addComponent(endtimeLabel);
            endtimeLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
            // Horizontal centering: x = (box width - label width) / 2. The same rule is used for
            // each item in the box.
            endtimeLabel.setX((blueWidth - endtimeLabel.getPreferredW()) / 2);
            endtimeLabel.setY(2);

            // 下载次数
            downloadLabel = UserInterface.createLongAreaLabel("下载次数:"
                    + voucherPreview.downloadCount, 230);
            downloadLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
            blueContainer.addComponent(downloadLabel);
            downloadLabel.setX((blueWidth - downloadLabel.getPreferredW()) / 2);
            // Stacked 2 px under the expiry line.
            downloadLabel.setY(endtimeLabel.getY()
                    + endtimeLabel.getPreferredH() + 2);

            // 虚线
            Container dotlineContainer = new Container();
            dotlineContainer.setPreferredW(UserImages.VOUCHERDETAIL_DOTTED_LINE_IMAGE
                    .getWidth());
            dotlineContainer.setPreferredH(UserImages.VOUCHERDETAIL_DOTTED_LINE_IMAGE
                    .getHeight());
            dotlineContainer.getStyle().setBgImage(
                    UserImages.VOUCHERDETAIL_DOTTED_LINE_IMAGE);
            blueContainer.addComponent(dotlineContainer);
            dotlineContainer.setX((blueWidth - dotlineContainer.getPreferredW()) / 2);
            // The dotted separator sits 5 px below the download count; the lower part of the box
            // is measured from its bottom edge.
            dotlineContainer.setY(downloadLabel.getY()
                    + downloadLabel.getPreferredH() + 5);

            // canSendSms is a Boolean, so null is treated the same as false and shows the two-line
            // notice instead of a button.
            if (voucherPreview.canSendSms == null
                    || !voucherPreview.canSendSms)
            {
                String[] strings = { "该券不支持短信下载", " 请登录糯米网获取" };
                LabelGroup group = new LabelGroup(
                        strings,
                        UserInterface.FONT_MESSAGEBOX,
                        UserInterface.COLOR_CONTENT_FG,
                        28);
                blueContainer.addComponent(group);
                group.setX((blueWidth - group.getPreferredW()) / 2);
                // Vertically centers the group in the space under the dotted line: y = lineBottom
                // + (157 - h - lineBottom) / 2. For example, lineBottom 77 and h 56 give 77 + 12 =
                // 89.
                group.setY(dotlineContainer.getY()
                        + dotlineContainer.getPreferredH() + (blueHeight
                        - group.getPreferredH() - (dotlineContainer.getY() + dotlineContainer
                        .getPreferredH())) / 2);
            }
            else
            {
                // The device clock is corrected by ClientInfo.timeRelativeError before comparing
                // it with expireTime in milliseconds. A missing expireTime counts as expired.
                long currentTime = System.currentTimeMillis()
                        + ClientInfo.timeRelativeError;
                if (voucherPreview.expireTime == null
                        || voucherPreview.expireTime < currentTime)
                {
                    Label label = new Label("该优惠券已经下线");
                    label.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
                    blueContainer.addComponent(label);
                    label.setX((blueWidth - label.getPreferredW()) / 2);
                    label.setY(dotlineContainer.getY()
                            + dotlineContainer.getPreferredH() + (blueHeight
                            - label.getPreferredH() - (dotlineContainer.getY() + dotlineContainer
                            .getPreferredH())) / 2);
                }
                else
                {
                    // 下载按钮
                    downloadButton = UserInterface.createIconOnlyButton(
                            UserImages.VOUCHERDETAIL_DOWNLOAD_NORMAL_IMAGE,
                            UserImages.VOUCHERDETAIL_DOWNLOAD_PRESSED_IMAGE);
                    // The button exists only for a voucher that allows SMS and has not expired; it
                    // is centered under the line the same way as the notices.
                    blueContainer.addComponent(downloadButton);
                    downloadButton
                            .setX((blueWidth - downloadButton.getPreferredW()) / 2);
                    downloadButton.setY(dotlineContainer.getY()
                            + dotlineContainer.getPreferredH() + (blueHeight
                            - downloadButton.getPreferredH() - (dotlineContainer
                            .getY() + dotlineContainer
                            .getPreferredH())) / 2);
                    downloadButton.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            onDownloadClicked();
                        }
                    });
                }
            }
        }

        // 蓝色底框
        ContentContainer previewContentContainer = new ContentContainer(
                previewContainer,
                UserImages.USERCONTAINER_PREVIEW_BOTTOM_IMAGE,
                0,
                0);
        // The card is wrapped with a bottom edge image and placed in the sample slot, 5 px from
        // the top.
        sampleContainer.addComponent(previewContentContainer);
        previewContentContainer
                .getStyle().setMargin(Component.TOP, 5);

        // 4 刷新
        Voucher voucher = clientInfo.getVoucherDetail(voucherPreview.voucherId);
        if (voucher != null)
        {
            showVoucher(voucher);
        }
        else
        {
            onRefresh();
        }
    }

    /**
     * The refresh button reuses onRefresh, which cancels any running download before starting a
     * new one.
     */
    protected void onRefreshClicked()
    {
        onRefresh();
    }

    protected void onBack()
    {
        // Cancelling produces Result_Cancelled, which the listener ignores without ending the
        // refresh, so endRefresh is called explicitly here.
        if (voucherDownload != null)
        {
            voucherDownload.cancel();
        }
        endRefresh();
        if (sampleContainer != null)
        {
            sampleContainer.removeAll();
        }
        if (detailContainer != null)
        {
            detailContainer.removeAll();
        }
        // Drops the button's listeners and clears the two label and button fields, so the next
        // voucher gets fresh components before the parent page is shown again.
        if (downloadButton != null
                && downloadButton.getListenerVector() != null)
        {
            downloadButton.getListenerVector().removeAllElements();
        }
        downloadButton = null;
        downloadLabel = null;
        System.gc();
        super.onBack();
    }

    /**
     * Keeps at most one detail request active. The first call creates the downloader and registers
     * the listener; later calls cancel the active request and reuse it. _voucherPreview must be
     * set, because its voucherId is read directly.
     */
    private void onRefresh()
    {
        if (voucherDownload == null)
        {
            voucherDownload = new DataDownload();
            voucherDownload.addDownloadListener(listener);
        }
        else
        {
            voucherDownload.cancel();
        }
        voucherDownload.voucherDetail(_voucherPreview.voucherId);
    }

    /**
     * Stores the voucher before any check, so the handlers can use its branch list even when the
     * detail cannot be drawn. Drawing needs the downloadLabel that setContent creates when the
     * preview has an expiry date.
     */
    private void showVoucher(Voucher voucher)
    {
        _voucher = voucher;
        if (voucher == null)
        {
            return;
        }
        if (downloadLabel == null)
        {
            return;
        }
        // Replaces the preview's download count with the count from the full Voucher.
        downloadLabel.setText("下载次数:" + voucher.downloadCount);
        if (detailContainer != null)
        {
            // Removes old rows so a repeated show or refresh does not duplicate the details.
            detailContainer.removeAll();

            Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));
            Label numberLabel = createLabel(UserImages.ICON_POINT_IMAGE, "编号:"
                    + voucher.number);
            content.addComponent(numberLabel);

            String shopName = "商家名称:" + _voucherPreview.businessName;
            // The shop name is wrapped to labelWidth - 5. Only the first row gets the point icon;
            // createLabel indents the following rows under its text.
            Vector shopNameVector = Methods.splitString(shopName,
                    UserInterface.FONT_NORMAL, 0, labelWidth - 5);
            for (int i = 0; i < shopNameVector.size(); i++)
            {
                Label shopNameLabel = createLabel(i == 0 ? UserImages.ICON_POINT_IMAGE
                        : null, (String) shopNameVector.elementAt(i));
                content.addComponent(shopNameLabel);
            }

            Label countLabel = createLabel(UserImages.ICON_POINT_IMAGE, "下载数:"
                    + voucher.downloadCount);
            content.addComponent(countLabel);

            Label startTimeLabel = createLabel(
                    UserImages.ICON_POINT_IMAGE,
                    "有效期限:");
            content.addComponent(startTimeLabel);

            // The date range takes its start from the Voucher and its end from the preview.
            Label endTimeLabel = createLabel(null, CalendarFormat
                    .toYMD(voucher.startTimeCalendar)
                    + "---"
                    + CalendarFormat.toYMD(_voucherPreview.expireTimeCalendar));
            content.addComponent(endTimeLabel);

            Label businessCountLabel = createLabel(UserImages.ICON_POINT_IMAGE,
                    "该商家总下载数:" + voucher.businessDownloadCount);
            content.addComponent(businessCountLabel);

            Label periodLabel = createLabel(UserImages.ICON_POINT_IMAGE,
                    "期数:" + voucher.period);
            content.addComponent(periodLabel);

            if (voucher.description != null)
            {
                // 去除字符两端的空白
                voucher.description = voucher.description.trim();

                voucher.description = Methods.replace(voucher.description,
                        "<br>",
                        "\r\n");
                // Splits on "\r\n" as well as on width, so each former "<br>" starts a new row;
                // each row is trimmed again before it is shown.
                Vector descriptionVector = Methods.splitString(
                        voucher.description,
                        UserInterface.FONT_NORMAL,
                        0,
                        labelWidth - 5,
                        "\r\n");
                if (descriptionVector != null)
                {
                    for (int i = 0; i < descriptionVector.size(); i++)
                    {
                        Label descriptionValueLabel = createLabel(i == 0 ? UserImages.ICON_POINT_IMAGE
                                : null, ((String) descriptionVector
                                .elementAt(i)).trim());
                        content.addComponent(descriptionValueLabel);
                    }
                }
            }
            if (voucher.hint != null)
            {
                // The hint is wrapped the same way as the shop name, with the icon only on its
                // first row.
                Vector hintVector = Methods.splitString(
                        voucher.hint.trim(),
                        UserInterface.FONT_NORMAL,
                        0,
                        labelWidth - 5);
                for (int i = 0; i < hintVector.size(); i++)
                {
                    Label hintLabel = createLabel(i == 0 ? UserImages.ICON_POINT_IMAGE
                            : null, (String) hintVector.elementAt(i));
                    content.addComponent(hintLabel);
                }
            }
            // 显示优惠券描述
            ContentContainer contentContainer = new ContentContainer(
                    "优惠券信息",
                    content);
            if (detailContainer != null)
            {
                detailContainer.addComponent(contentContainer);
                // 重绘界面
                repaint();
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                repaint();
            }
        }
    }

    /**
     * A label with an icon uses labelWidthWithIcon and a 10px margin. A label without an icon, of
     * labelWidth, has its left margin widened by the icon width plus 15, so that its text lines up
     * under the text of the icon rows.
     */
    private Label createLabel(Image icon, String text)
    {
        Label label = new Label(text);
        if (icon == null)
        {
            label.getStyle().setMargin(
                    Component.LEFT,
                    15 + UserImages.ICON_POINT_IMAGE.getWidth());
            label.setPreferredW(labelWidth);
        }
        else
        {
            label.setIcon(icon);
            label.setGap(5);
            label.getStyle().setMargin(Component.LEFT, 10);
            label.setPreferredW(labelWidthWithIcon);
        }
        // Every detail row has a fixed height of 30 px, whatever width it uses.
        label.setPreferredH(labelHeight);
        return label;
    }

    /**
     * There are three outcomes: no data yet, no branches, or the phone list page for the branches.
     * A message is shown only when this page is the current form and no message box is open, so a
     * second box never stacks on the first.
     */
    private void onPhoneClicked()
    {
        if (_voucher == null)
        {
            if (getCurrentForm() == self && !MessageBox.isShow)
            {
                MessageBox.Show("未获取到数据，请稍后重试...", "确定", null);
            }

            return;
        }

        if (_voucher.branchs == null || _voucher.branchs.size() == 0)
        {
            if (getCurrentForm() == self && !MessageBox.isShow)
            {
                MessageBox.Show("商家暂未提供电话信息", "确定", null);
            }
        }
        else
        {
            // 显示电话列表
            PhoneListPage.Show(self, _voucher.branchs);
        }
    }

    /**
     * 显示地址
     */
    private void onAddressClicked()
    {
        // Follows the same checks as the phone handler but opens the address list for the same
        // branch list.
        if (_voucher == null)
        {
            if (getCurrentForm() == self && !MessageBox.isShow)
            {
                MessageBox.Show("未获取到数据，请稍后重试...", "确定", null);
            }
            return;
        }
        if (_voucher.branchs == null || _voucher.branchs.size() == 0)
        {
            if (getCurrentForm() == self && !MessageBox.isShow)
            {
                MessageBox.Show("商家暂未提供地址信息", "确定", null);
            }
        }
        else
        {
            // 显示地址列表
            AddressListPage.Show(self, _voucher.branchs);
        }
    }

    /**
     * 显示分享信息
     */
    private void onShareClicked()
    {
        // Does nothing when there is no preview or its share text is blank; otherwise hands the
        // text to the phone's SMS function.
        if (_voucherPreview == null
                || Methods.isNullOrWhitespace(_voucherPreview.share))
        {
            return;
        }

        // 调用短信发送分享内容
        PhoneFunction.callSendSMS(_voucherPreview.share);
    }

    /**
     * A null user leads to a login prompt. A user whose actived is null or false leads to an
     * activation prompt. Only an active user reaches the download page. MessageBox.Show returns
     * the chosen button, so the login or activation page opens only after OK.
     */
    private void onDownloadClicked()
    {
        UserInfo userInfo = clientInfo.getUserInfo();
        if (userInfo == null)
        {
            if (getCurrentForm() == self && !MessageBox.isShow)
            {
                int choice = MessageBox.Show("您还没有登录", "立即登录", "取消");
                if (choice == MessageBox.OK)
                {
                    LogPage.Show(self);
                }
            }
        }
        else
        {
            if (userInfo.actived != null && userInfo.actived)
            {
                // 显示优惠券下载页面
                VoucherDownloadPage.Show(self, _voucherPreview);
            }
            else
            {
                if (getCurrentForm() == self && !MessageBox.isShow)
                {
                    int choice = MessageBox.Show(
                            "您还未激活账号",
                            "立即激活",
                            "取消");
                    if (choice == MessageBox.OK)
                    {
                        ActivePage.Show(self);
                    }
                }
            }
        }
    }

    /**
     * Uses the same loaded and branch checks as the phone and address handlers, then lists the
     * branches as shops.
     */
    private void onSupportShopClicked()
    {
        if (_voucher == null)
        {
            if (getCurrentForm() == self && !MessageBox.isShow)
            {
                MessageBox.Show("未获取到数据，请稍后重试...", "确定", null);
            }
            return;
        }

        if (_voucher.branchs == null || _voucher.branchs.size() == 0)
        {
            if (getCurrentForm() == self && !MessageBox.isShow)
            {
                MessageBox.Show("商家暂未提供店面信息", "确定", null);
            }
        }
        else
        {
            // 显示店面列表
            BusinessListPage.Show(self, _voucher.branchs);
        }
    }

    private void onDisclaimerClicked()
    {
        // The disclaimer needs no voucher data, so it opens even before the detail has loaded.
        TextPage.Show(self);
    }
}
