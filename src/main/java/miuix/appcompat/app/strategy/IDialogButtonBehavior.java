/*
 * Strategy contract that decides, from a measured spec, whether dialog buttons scroll.
 */
package miuix.appcompat.app.strategy;

import miuix.appcompat.app.DialogContract;

public interface IDialogButtonBehavior {
    boolean isButtonScrollable(DialogContract.ButtonScrollSpec scrollSpec);
}
