/*
 * Start, update and stop callbacks for a visibility animation, all with empty defaults, so an
 * implementer overrides only what it needs.
 */
package miuix.view;

public interface ActionModeAnimationListener {
    default void onStart(boolean animateToVisible) {
    }

    default void onUpdate(boolean animateToVisible, float fraction) {
    }

    default void onStop(boolean animateToVisible) {
    }
}
