/*
 * Full-screen host for one ImageViewer child, which gets focus at construction. The right soft key
 * returns to returnScreen; the left soft key, fire and menu handlers do nothing.
 */
package unnamed;

public final class ImageViewerScreen extends SoftKeyScreen {
   public ImageViewer viewer;
   
   public ImageViewerScreen(int id, int x, int y, int width, int height) {
      super(id, x, y, width, height, 16777215);
      super.initTopBar("local:/data/pageLayoutTopTransparent.png", 
                      "local:/data/pageLayoutTopTransparent.png", 
                      "local:/data/pageLayoutTopTransparent.png");
      
      // The viewer is two pixels shorter than the height the superclass constructor set.
      this.viewer = new ImageViewer(1, this, x, y, width, this.height - 2);
      this.addChild(this.viewer);
      this.setActiveChild(this.viewer);
      
      this.setLabels("", LanguageManager.getString("geri"));
   }

   public final void onLeftSoftKey() {
   }

   public final void onRightSoftKey() {
      MainCanvas.instance.showScreen(this.returnScreen);
   }

   public final void onFireKey() {
   }

   public final void handleResult(OptionMenu menu, String action) {
   }
}
