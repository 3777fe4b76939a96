package com.selvofen.raonimotores.ossonhosdeaaz;

/**
 * View ids that the screens look up beside R.id: each is the R.id value of the same name.
 */
public final class ViewIds {
    public static final int fab = R.id.fab;
    public static final int progressbar = R.id.progressbar;
    public static final int dreamView = R.id.dreamView;
    public static final int layoutIndex = R.id.layoutIndex;
    public static final int gridViewIndex = R.id.gridViewIndex;
    public static final int helpAdvertisesText = R.id.helpAdvertisesText;
    public static final int helpAnotationsText = R.id.helpAnotationsText;
    public static final int interstitialAdText = R.id.interstitialAdText;
    public static final int rewardedAdText = R.id.rewardedAdText;
    public static final int nativeAdsText = R.id.nativeAdsText;
    public static final int sendToInterpretText = R.id.sendToInterpretText;
    public static final int sendToInterpretLayout = R.id.sendToInterpretLayout;
    public static final int closeSendToInterpretText = R.id.closeSendToInterpretText;

    private ViewIds() {
    }
}
