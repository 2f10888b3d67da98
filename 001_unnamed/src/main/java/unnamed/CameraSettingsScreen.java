package unnamed;

/**
 * Camera tab of the settings screen: the size of the pictures the camera takes. The list keeps
 * the same sizes in the same order in both orientations, so the stored index means the same size
 * whichever way the camera faces.
 */
public final class CameraSettingsScreen extends Form {

    /** Snapshot sizes, long side first; index 0 is the default. */
    private static final int[] LONG_SIDES = {160, 320, 640};
    private static final int[] SHORT_SIDES = {120, 240, 480};

    /** Values look like "width=160&height=120", the snapshot parameters the camera is asked for. */
    public DropdownBox resolutionSelector;
    private boolean landscape = true;

    public CameraSettingsScreen(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h, 0xFFFFFF);
        resolutionSelector = new DropdownBox(1, this, 5, 2, this.width - 16, 0, LanguageManager.getString("profilResmi"));
        fillSizes();
        addChild(resolutionSelector);
        layoutChildren();
        defaultFocus = resolutionSelector;
        setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));
    }

    /**
     * Called by the camera with the orientation of its source. The sizes are refilled with width
     * and height swapped for a portrait camera; the selected index stays.
     */
    public final void setLandscape(boolean landscape) {
        if (this.landscape == landscape) {
            return;
        }
        this.landscape = landscape;
        int index = resolutionSelector.getCurrentIndex();
        resolutionSelector.clearEntries();
        fillSizes();
        resolutionSelector.selectIndex(index);
    }

    /** The parameters appended to "encoding=jpeg&" when a snapshot is taken. */
    public final String getSnapshotParams() {
        String params = resolutionSelector.getCurrentValue();
        if (params.length() == 0) {
            params = sizeParams(0);
        }
        return params;
    }

    /** Names read like "160x120". */
    private void fillSizes() {
        for (int i = 0; i < LONG_SIDES.length; i++) {
            String name = new StringBuffer().append(sizeWidth(i)).append("x").append(sizeHeight(i)).toString();
            resolutionSelector.addItem(name, sizeParams(i));
        }
    }

    private String sizeParams(int i) {
        return new StringBuffer().append("width=").append(sizeWidth(i)).append("&height=").append(sizeHeight(i)).toString();
    }

    private int sizeWidth(int i) {
        return landscape ? LONG_SIDES[i] : SHORT_SIDES[i];
    }

    private int sizeHeight(int i) {
        return landscape ? SHORT_SIDES[i] : LONG_SIDES[i];
    }

    public final void onEnter() {
        if (activeChild != null) {
            setActiveChild(activeChild);
        }
    }

    public final void onLeftSoftKey() {
        // Saves every tab, not just this one.
        MainCanvas.instance.settingsForm.saveAndApply();
    }

    public final void onRightSoftKey() {
        MainCanvas.instance.showScreen(MainCanvas.instance.settingsForm.returnScreen);
    }

    public final void onFireKey() {
    }

    public final void handleResult(OptionMenu menu, String value) {
    }
}
