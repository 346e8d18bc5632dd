// Stand-in for the part of Xiaomi MIUIX's DialogContract that the in-tree miuix dialog strategies read: the measured sizes and limit values of a dialog.
package miuix.appcompat.app;

import android.util.TypedValue;

public interface DialogContract {

    /** What a dialog measured, for deciding whether its buttons must scroll. */
    class ButtonScrollSpec {
        public int mButtonFVHeight;
        public int mButtonPanelHeight;
        public int mTopPanelHeight;
        public int mWindowHeight;
        public int mWindowOrientation;
        public int mRootViewSizeYDp;
        public int mVisibleButtonCount;
        public boolean mIsFlipTiny;
        public boolean mHasListView;
        public boolean mIsLargeFont;
    }

    /** A size limit given for the full, the minor and the major screen side. */
    class ValueList {
        private final TypedValue full;
        private final TypedValue minor;
        private final TypedValue major;

        public ValueList(TypedValue full, TypedValue minor, TypedValue major) {
            this.full = full;
            this.minor = minor;
            this.major = major;
        }

        public TypedValue getFull() {
            return full;
        }

        public TypedValue getMinor() {
            return minor;
        }

        public TypedValue getMajor() {
            return major;
        }
    }
}
