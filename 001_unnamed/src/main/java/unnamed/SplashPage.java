/*
 * Shows a centred splash image with soft keys: the left key and fire key go on to the login page,
 * and the right key exits.
 */
package unnamed;

import galmeVia.galmeVia_2;

public final class SplashPage extends SoftKeyScreen {

    private ImageButton splashImage;

    public SplashPage(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h, Widget.colorHighlight);
        this.splashImage = new ImageButton(1, this, 0, 0, this.width, this.height);
        this.splashImage.loadImage("local:/data/enterPage.png");
        // Centres the image, leaving one rowHeight out of the vertical centring: height 200, image
        // 100 and rowHeight 20 give y 40.
        this.splashImage.setPosition((this.width - this.splashImage.getWidth()) / 2, (this.height - (this.splashImage.getHeight() + this.rowHeight)) / 2);

        this.addChild(this.splashImage);

        this.setLabels(LanguageManager.getString("giris"), LanguageManager.getString("cikis"));
        this.setActiveChild(this.splashImage);
    }

    public final void onLeftSoftKey() {
        this.onFireKey();
    }

    public final void onRightSoftKey() {
        galmeVia_2.exitApp();
    }

    public final void onFireKey() {
        MainCanvas.instance.showScreen(MainCanvas.instance.loginPage);
    }

    /**
     * Re-centres the image whenever the bounds change.
     */
    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        this.splashImage.setPosition((this.width - this.splashImage.getWidth()) / 2, (this.height - (this.splashImage.getHeight() + this.rowHeight)) / 2);
    }

    public final void handleResult(OptionMenu menu, String value) {
    }
}
