/*
 * Immutable flags saying whether the platform offers its own exit dialog and user center. These
 * reach the game through onInitSuccess.
 */
package com.taltevel.helper.callback;

public class InitInfo {
    private boolean hasExitDialog;
    private boolean hasUserCenter;

    public InitInfo(boolean hasExitDialog, boolean hasUserCenter) {
        this.hasExitDialog = hasExitDialog;
        this.hasUserCenter = hasUserCenter;
    }

    public boolean hasExitDialog() {
        return hasExitDialog;
    }

    public boolean hasUserCenter() {
        return hasUserCenter;
    }
}
