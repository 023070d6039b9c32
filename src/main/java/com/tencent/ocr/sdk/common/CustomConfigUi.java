/*
 * Holds the caller's changes to the camera page as plain fields with getters and setters, and does
 * no checking or logic of its own. OcrDetectActivity reads it through
 * OcrGlobalConfig.GlobalConfigHolder.instance.customUi when it is created. Values set after that
 * point, such as landscape, reach the page only on the next launch. An int of -2 or a null text
 * means unset. Booleans have fixed defaults instead: the title, manual-switch toast and three tips
 * flags start true, and the rest start false.
 */
package com.tencent.ocr.sdk.common;

/**
 * The caller's changes to the camera page. An int of -2 and a null text mean "unset": the page keeps its own.
 */
public class CustomConfigUi {
    /**
     * Resource ids fields hold Android resource ids, which are positive, so -2 never clashes with
     * a real id.
     */
    private int backActionIconResId = -2;
    /**
     * Text fields start null, which means unset. The setters also accept null, which restores the
     * page's own text.
     */
    private String bottomTipsContext;
    /**
     * Colour fields hold ARGB ints, in which -2 is the bit pattern 0xFFFFFFFE. That one exact
     * colour cannot be chosen, because it reads as unset.
     */
    private int cardFrameColor = -2;
    /**
     * This field and the title below are only stored here; nothing in this class ties them to
     * showCustomPermissionDialog.
     */
    private String customPermissionDialogDetail;
    private String customPermissionDialogTitle;
    private int imageSelectResId = -2;
    private int landscapeLayoutResId = -2;
    private int lightImageOffResId = -2;
    private int lightImageOnResId = -2;
    private String noCardTips;
    private int portraitLayoutResId = -2;
    private int remindDialogCancelColor = -2;
    private String remindDialogCancelText;
    private int remindDialogCommonBgColor = -2;
    /**
     * A style value of -2 means unset, like the other ints here.
     */
    private int remindDialogCommonStyle = -2;
    private int remindDialogConfirmColor = -2;
    private String remindDialogConfirmText;
    private String remindDialogText;
    private int remindDialogTextColor = -2;
    /**
     * A text size of -2 means unset. The class applies no unit and no range.
     */
    private int remindDialogTextSize = -2;
    private String showTipsText;
    private int showTipsTextColor = -2;
    private int showTipsTextSize = -2;
    private int statusBarColor = -2;
    private int successRemindTextColor = -2;
    private int takePicturesResId = -2;
    /**
     * Read when OcrDetectActivity is created: true locks landscape, false locks portrait.
     */
    private boolean landscape;
    private boolean onIdCardMode;
    private boolean remindDialogChangeModeTextOnLeft;
    /**
     * One of the five fields that default to true, so the page shows this part unless the caller
     * turns it off.
     */
    private boolean remindDialogShowTitle = true;
    /**
     * removeAlbum and removeFlash default to false, so both controls stay unless the caller
     * removes them.
     */
    private boolean removeAlbum;
    private boolean removeFlash;
    /**
     * Defaults to false, so the custom title and detail stay unused until this is set.
     */
    private boolean showCustomPermissionDialog;
    private boolean showSwitchToManualToast = true;
    private boolean showTips = true;
    private boolean showTipsBackground = true;
    private boolean showTipsIcon = true;

    /**
     * Getters return the stored value as it is, including -2 or null, so callers must check for
     * the unset value themselves.
     */
    public int getBackActionIconResId() { return backActionIconResId; }
    public String getBottomTipsContext() { return bottomTipsContext; }
    public int getCardFrameColor() { return cardFrameColor; }
    public String getCustomPermissionDialogDetail() { return customPermissionDialogDetail; }
    public String getCustomPermissionDialogTitle() { return customPermissionDialogTitle; }
    public int getImageSelectResId() { return imageSelectResId; }
    public int getLandscapeLayoutResId() { return landscapeLayoutResId; }
    public int getLightImageOffResId() { return lightImageOffResId; }
    public int getLightImageOnResId() { return lightImageOnResId; }
    public String getNoCardTips() { return noCardTips; }
    public int getPortraitLayoutResId() { return portraitLayoutResId; }
    public int getRemindDialogCancelColor() { return remindDialogCancelColor; }
    public String getRemindDialogCancelText() { return remindDialogCancelText; }
    public int getRemindDialogCommonBgColor() { return remindDialogCommonBgColor; }
    public int getRemindDialogCommonStyle() { return remindDialogCommonStyle; }
    public int getRemindDialogConfirmColor() { return remindDialogConfirmColor; }
    public String getRemindDialogConfirmText() { return remindDialogConfirmText; }
    public String getRemindDialogText() { return remindDialogText; }
    public int getRemindDialogTextColor() { return remindDialogTextColor; }
    public int getRemindDialogTextSize() { return remindDialogTextSize; }
    public String getShowTipsText() { return showTipsText; }
    public int getShowTipsTextColor() { return showTipsTextColor; }
    public int getShowTipsTextSize() { return showTipsTextSize; }
    public int getStatusBarColor() { return statusBarColor; }
    public int getSuccessRemindTextColor() { return successRemindTextColor; }
    public int getTakePicturesResId() { return takePicturesResId; }
    /**
     * OcrDetectActivity calls this only after checking that customUi is not null.
     */
    public boolean isLandscape() { return landscape; }
    public boolean isOnIdCardMode() { return onIdCardMode; }
    public boolean isRemindDialogChangeModeTextOnLeft() { return remindDialogChangeModeTextOnLeft; }
    public boolean isRemindDialogShowTitle() { return remindDialogShowTitle; }
    public boolean isRemoveAlbum() { return removeAlbum; }
    public boolean isRemoveFlash() { return removeFlash; }
    public boolean isShowCustomPermissionDialog() { return showCustomPermissionDialog; }
    public boolean isShowSwitchToManualToast() { return showSwitchToManualToast; }
    public boolean isShowTips() { return showTips; }
    public boolean isShowTipsBackground() { return showTipsBackground; }
    public boolean isShowTipsIcon() { return showTipsIcon; }

    /**
     * Setters accept any value without a range check. Passing -2 restores the unset state for an
     * int.
     */
    public void setCardFrameColor(int cardFrameColor) { this.cardFrameColor = cardFrameColor; }
    public void setShowTipsText(String showTipsText) { this.showTipsText = showTipsText; }
    public void setRemoveAlbum(boolean removeAlbum) { this.removeAlbum = removeAlbum; }
    public void setRemoveFlash(boolean removeFlash) { this.removeFlash = removeFlash; }
    public void setOnIdCardMode(boolean onIdCardMode) { this.onIdCardMode = onIdCardMode; }
    public void setShowCustomPermissionDialog(boolean show) { this.showCustomPermissionDialog = show; }
    /**
     * Expects a resource id; the value is stored exactly as given.
     */
    public void setBackActionIconResId(int backActionIconResId) { this.backActionIconResId = backActionIconResId; }
    public void setBottomTipsContext(String bottomTipsContext) { this.bottomTipsContext = bottomTipsContext; }
    public void setCustomPermissionDialogDetail(String customPermissionDialogDetail) { this.customPermissionDialogDetail = customPermissionDialogDetail; }
    public void setCustomPermissionDialogTitle(String customPermissionDialogTitle) { this.customPermissionDialogTitle = customPermissionDialogTitle; }
    public void setImageSelectResId(int imageSelectResId) { this.imageSelectResId = imageSelectResId; }
    public void setLandscapeLayoutResId(int landscapeLayoutResId) { this.landscapeLayoutResId = landscapeLayoutResId; }
    public void setLightImageOffResId(int lightImageOffResId) { this.lightImageOffResId = lightImageOffResId; }
    public void setLightImageOnResId(int lightImageOnResId) { this.lightImageOnResId = lightImageOnResId; }
    public void setNoCardTips(String noCardTips) { this.noCardTips = noCardTips; }
    /**
     * Both layout id setters store only the id; nothing here checks that the layout exists.
     */
    public void setPortraitLayoutResId(int portraitLayoutResId) { this.portraitLayoutResId = portraitLayoutResId; }
    public void setRemindDialogCancelColor(int remindDialogCancelColor) { this.remindDialogCancelColor = remindDialogCancelColor; }
    public void setRemindDialogCancelText(String remindDialogCancelText) { this.remindDialogCancelText = remindDialogCancelText; }
    public void setRemindDialogCommonBgColor(int remindDialogCommonBgColor) { this.remindDialogCommonBgColor = remindDialogCommonBgColor; }
    public void setRemindDialogCommonStyle(int remindDialogCommonStyle) { this.remindDialogCommonStyle = remindDialogCommonStyle; }
    public void setRemindDialogConfirmColor(int remindDialogConfirmColor) { this.remindDialogConfirmColor = remindDialogConfirmColor; }
    public void setRemindDialogConfirmText(String remindDialogConfirmText) { this.remindDialogConfirmText = remindDialogConfirmText; }
    public void setRemindDialogText(String remindDialogText) { this.remindDialogText = remindDialogText; }
    public void setRemindDialogTextColor(int remindDialogTextColor) { this.remindDialogTextColor = remindDialogTextColor; }
    public void setRemindDialogTextSize(int remindDialogTextSize) { this.remindDialogTextSize = remindDialogTextSize; }
    public void setShowTipsTextColor(int showTipsTextColor) { this.showTipsTextColor = showTipsTextColor; }
    public void setShowTipsTextSize(int showTipsTextSize) { this.showTipsTextSize = showTipsTextSize; }
    /**
     * Stored as an ARGB int like the other colours, so -2 cannot be used as a real colour.
     */
    public void setStatusBarColor(int statusBarColor) { this.statusBarColor = statusBarColor; }
    public void setSuccessRemindTextColor(int successRemindTextColor) { this.successRemindTextColor = successRemindTextColor; }
    public void setTakePicturesResId(int takePicturesResId) { this.takePicturesResId = takePicturesResId; }
    /**
     * Must be set before the capture activity starts, because orientation is read only during its
     * onCreate.
     */
    public void setLandscape(boolean landscape) { this.landscape = landscape; }
    public void setRemindDialogChangeModeTextOnLeft(boolean remindDialogChangeModeTextOnLeft) { this.remindDialogChangeModeTextOnLeft = remindDialogChangeModeTextOnLeft; }
    /**
     * Setting this to false turns off a default that starts as true.
     */
    public void setRemindDialogShowTitle(boolean remindDialogShowTitle) { this.remindDialogShowTitle = remindDialogShowTitle; }
    public void setShowSwitchToManualToast(boolean showSwitchToManualToast) { this.showSwitchToManualToast = showSwitchToManualToast; }
    public void setShowTips(boolean showTips) { this.showTips = showTips; }
    public void setShowTipsBackground(boolean showTipsBackground) { this.showTipsBackground = showTipsBackground; }
    public void setShowTipsIcon(boolean showTipsIcon) { this.showTipsIcon = showTipsIcon; }
}
