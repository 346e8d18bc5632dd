/*
 * Contract for a widget whose blur is tracked as three separate flags: supported, enabled and
 * applied.
 */
package miuix.view;

public interface BlurableWidget {
    void applyBlur(boolean visible);

    boolean isSupportBlur();

    boolean isEnableBlur();

    boolean isApplyBlur();

    void setSupportBlur(boolean support);

    void setEnableBlur(boolean enable);
}
