/*
 * Decides whether a dialog's button area should scroll by comparing panel heights with the window
 * height, plus flags for small or flip-tiny windows.
 */
package miuix.appcompat.app.strategy;

import miuix.appcompat.app.DialogContract;

public class DialogButtonBehaviorImpl implements IDialogButtonBehavior {

    @Override
    public boolean isButtonScrollable(DialogContract.ButtonScrollSpec scrollSpec) {
        // With no positive button height the answer is false, whatever the other flags say.
        if (scrollSpec.mButtonFVHeight <= 0) {
            return false;
        }

        // Clamping to 1 avoids division by zero; a 400 button height in a 1000 window gives 0.4,
        // which scrolls at the normal threshold.
        int windowHeight = Math.max(scrollSpec.mWindowHeight, 1);
        float buttonRatio = Math.max(scrollSpec.mButtonPanelHeight, scrollSpec.mButtonFVHeight) * 1.0f / windowHeight;
        float topPanelRatio = scrollSpec.mTopPanelHeight * 1.0f / windowHeight;
        boolean flippedTinyForScroll = scrollSpec.mIsFlipTiny && scrollSpec.mWindowOrientation == 2;
        boolean smallWindowChanged = !scrollSpec.mHasListView && (scrollSpec.mIsFlipTiny || scrollSpec.mRootViewSizeYDp <= 480) && scrollSpec.mVisibleButtonCount >= 3;

        float buttonThreshold = scrollSpec.mIsLargeFont ? 0.3f : 0.4f;
        float topThreshold = scrollSpec.mIsLargeFont ? 0.35f : 0.45f;

        return buttonRatio >= buttonThreshold || topPanelRatio >= topThreshold || smallWindowChanged || flippedTinyForScroll;
    }
}
