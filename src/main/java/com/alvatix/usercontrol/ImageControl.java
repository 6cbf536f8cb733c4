/*
 * Shows a picture fetched by url inside a fixed-size box, over a default image painted as the box
 * background. A label placed at 0,0 carries the real picture and stays hidden until an Image
 * arrives, and both images are drawn with one shared alpha. setImage(String, boolean) tries the
 * cache first, then either starts DownloadImage or arms a full-size tap button that starts it. The
 * worker reads _url and hands its result to setImage(Image). downloadThread holds the current
 * worker, and stop or a change of url flags it so that a late result is dropped.
 */
package com.alvatix.usercontrol;

import com.alvatix.Main;
import com.alvatix.connect.ImageCache;
import com.alvatix.connect.ImageHelper;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

public class ImageControl extends Container {

    /**
     * Holds this instance; the constructors and the download thread's code call methods through
     * it.
     */
    ImageControl self;
    private Label imageLabel = null;
    /**
     * Alpha from 0 to 255, cast to byte before each modifyAlpha call, so values above 127 become
     * negative bytes with the same low eight bits.
     */
    private int _transparency = 255;
    /**
     * The url last given to setImage(String, boolean); the download thread reads it at each fetch
     * attempt.
     */
    String _url = null;
    private Image _image = null;
    /**
     * Painted as the container background; it is null only when the second constructor gets null,
     * and then no background is set.
     */
    private Image _defaultImage = null;
    /**
     * Built on the first cache miss that does not download at once, then kept and reused for later
     * urls.
     */
    private Button clickButton = null;
    /**
     * The one worker this control tracks; DownloadImage replaces it and stop clears it.
     */
    private com.alvatix.utils.Thread downloadThread = null;

    /**
     * Uses the stock default image at full alpha; until an image is set, only that background
     * shows.
     */
    public ImageControl(int width, int height) {
        self = this;
        _transparency = 255;
        _defaultImage = UserImages.ALVATIX_DEFAULT_IMAGE;
        self.setPreferredW(width);
        self.setPreferredH(height);
        // Children are placed by setX and setY within this width and height.
        self.setLayout(new CoordinateLayout(width, height));
        self.getStyle().setBgImage(_defaultImage.modifyAlpha((byte) _transparency));
        imageLabel = new Label();
        self.addComponent(imageLabel);
        imageLabel.setX(0);
        imageLabel.setY(0);
        imageLabel.setPreferredW(width);
        imageLabel.setPreferredH(height);
        // Stays hidden until setImage(Image) receives a non-null image.
        imageLabel.setVisible(false);
    }

    /**
     * A null defaultImage leaves the container with no background image.
     */
    public ImageControl(int width, int height, Image defaultImage) {
        self = this;
        _transparency = 255;
        _defaultImage = defaultImage;
        self.setPreferredW(width);
        self.setPreferredH(height);
        self.setLayout(new CoordinateLayout(width, height));
        if (_defaultImage != null) {
            self.getStyle().setBgImage(_defaultImage.modifyAlpha((byte) _transparency));
        }
        imageLabel = new Label();
        self.addComponent(imageLabel);
        imageLabel.setX(0);
        imageLabel.setY(0);
        imageLabel.setPreferredW(width);
        imageLabel.setPreferredH(height);
        imageLabel.setVisible(false);
    }

    /**
     * The given alpha is applied to the default background at once.
     */
    public ImageControl(int width, int height, int transparency) {
        self = this;
        _transparency = transparency;
        _defaultImage = UserImages.ALVATIX_DEFAULT_IMAGE;
        self.setPreferredW(width);
        self.setPreferredH(height);
        self.setLayout(new CoordinateLayout(width, height));
        self.getStyle().setBgImage(_defaultImage.modifyAlpha((byte) _transparency));
        imageLabel = new Label();
        self.addComponent(imageLabel);
        imageLabel.setX(0);
        imageLabel.setY(0);
        imageLabel.setPreferredW(width);
        imageLabel.setPreferredH(height);
        imageLabel.setVisible(false);
    }

    /**
     * Both faded copies are rebuilt from the kept originals rather than from earlier faded copies,
     * so repeated calls do not compound: 255 then 128 gives alpha 128, not less.
     */
    public void setTransparency(int transparency) {
        _transparency = transparency;
        if (_defaultImage != null) {
            self.getStyle().setBgImage(_defaultImage.modifyAlpha((byte) _transparency));
        }
        if (_image != null) {
            imageLabel.getStyle().setBgImage(_image.modifyAlpha((byte) _transparency));
        }
        repaint();
    }

    /**
     * Cache hits show at once; a miss either downloads now (only when the client allows auto
     * loading) or arms a tap area that starts the download. A download of another url is
     * stopped first, so its picture cannot replace this one.
     */
    public void setImage(String url, boolean downloadNow) {
        if (!Methods.equals(url, _url)) {
            stop();
        }
        _url = url;
        // Cleared even when the url is unchanged, so getImage returns null until the cache or a
        // download fills it again.
        _image = null;
        // A null or empty url hides the picture, leaving only the default background.
        if (Methods.isNullOrEmpty(url)) {
            imageLabel.setVisible(false);
            repaint();
            return;
        } else {
            Image image = null;
            // A cache hit goes through setImage(Image), which also disables any armed tap button.
            if ((image = ImageCache.getImage(url)) != null) {
                setImage(image);
            } else {
                imageLabel.setVisible(false);
                if (downloadNow && Main.clientInfo.getAutoLoadImage()) {
                    DownloadImage();
                } else {
                    if (clickButton == null) {
                        clickButton = UserInterface.createEmptyButton();
                        // Added at index 0, ahead of the image label in component order.
                        self.addComponent(0, clickButton);
                        clickButton.setX(0);
                        clickButton.setY(0);
                        clickButton.setPreferredW(self.getPreferredW());
                        clickButton.setPreferredH(self.getPreferredH());
                        clickButton.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent evt) {
                                // Disabled first so that further taps are ignored; a download that
                                // gives up enables it again.
                                clickButton.setEnabled(false);
                                DownloadImage();
                            }
                        });
                    }
                    // Enabled on every miss, because setImage(Image) or an earlier tap may have
                    // left it disabled.
                    clickButton.setEnabled(true);
                }
            }
        }
    }

    public Image getImage() {
        return _image;
    }

    public String getUrl() {
        return _url;
    }

    /**
     * Disables the tap button even for null; a null image hides the label so the default
     * background shows again.
     */
    public void setImage(Image image) {
        if (clickButton != null) {
            clickButton.setEnabled(false);
        }
        _image = image;
        if (image == null) {
            imageLabel.setVisible(false);
        } else {
            // _image keeps the unfaded original, so setTransparency can fade it again later.
            imageLabel.getStyle().setBgImage(image.modifyAlpha((byte) _transparency));
            imageLabel.setVisible(true);
        }
        repaint();
    }

    public void setSize(int width, int height) {
        self.setPreferredW(width);
        self.setPreferredH(height);
        self.setLayout(new CoordinateLayout(width, height));
        imageLabel.setPreferredW(width);
        imageLabel.setPreferredH(height);
        repaint();
    }

    /**
     * Repaints the whole enclosing form; it does nothing while the control is not attached to a
     * form.
     */
    public void repaint() {
        Form form = self.getComponentForm();
        if (form != null) {
            form.repaint();
        }
    }

    /**
     * Only sets the worker's stop flag through its overridden interrupt; a fetch in progress runs
     * on, and its result is then dropped.
     */
    public void stop() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    /**
     * Each call flags any earlier worker and starts a new one for the current _url.
     */
    public void DownloadImage() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
        downloadThread = new com.alvatix.utils.Thread() {

            // Set only through interrupt; the loop and the UI callback both read it.
            boolean stoped = false;

            // Sets the flag that run checks and leaves the fetch in progress untouched.
            public  void  interrupt() {
                stoped = true;
            }

            public void run() {
                try {
                    Image networkImage = null;
                    int tryTimes = 0;
                    // up to three attempts, one second apart
                    while ((networkImage = ImageHelper.getNetWorkImage(_url, true)) == null) {
                        tryTimes++;
                        // Counts failures: the third failed fetch gives up, so at most three
                        // fetches are made, and arms the tap area again for a retry.
                        if (tryTimes > 2  || stoped) {
                            if (clickButton != null) {
                                // The button is re-enabled on the UI thread; stoped is checked
                                // again there because a stop can come between scheduling and
                                // running.
                                Display.getInstance().callSerially(new Runnable() {
                                    public void run() {
                                        if (!stoped) clickButton.setEnabled(true);
                                    }
                                });
                            }
                            return;
                        }
                        try {
                            // The stop flag is not checked during this pause; a stop is seen only
                            // after the next fetch returns.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A new url stops this thread, so a picture fetched for the old one is dropped.
                    if (!stoped) {
                        // Going through setImage(Image) also disables the tap button.
                        self.setImage(networkImage);
                        Form form = self.getComponentForm();
                        if (form != null) {
                            form.repaint();
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        downloadThread.start();
    }

    /**
     * Walks up to the topmost ancestor, the one with no parent. For example, with this control in
     * A and A in root B, it returns B; with no parent at all it returns null.
     */
    public Container getContainerParent() {
        Container parentContainer = this.getParent();
        while (parentContainer != null) {
            if (parentContainer.getParent() == null) {
                return parentContainer;
            }
            parentContainer = parentContainer.getParent();
        }
        return null;
    }

    /**
     * True only when the control is attached and its topmost ancestor is not a ListBoxItem.
     */
    public boolean needShowImage() {
        Container parentContainer = getContainerParent();
        if (parentContainer != null
                && (!(parentContainer instanceof ListBoxItem))) {
            return true;
        } else {
            return false;
        }
    }
}
