/*
 * Holds what is shown for a network error: a title, a message, and a positive button's label
 * together with the Runnable that button should run. Its getters only read the fields.
 */
package com.dralavik.drd.ui.helper.viewmodel;

public class NetworkErrorBehaviour {
    String errorTitle;
    String errorMessage;
    String positiveButtonText;
    Runnable positiveButtonAction;

    /**
     * The message-only form leaves the title, button text and action null, so whoever reads this
     * object must treat them as absent.
     */
    public NetworkErrorBehaviour(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public NetworkErrorBehaviour(String errorTitle, String errorMessage, String positiveButtonText, Runnable positiveButtonAction) {
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonAction = positiveButtonAction;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public Runnable getPositiveButtonAction() {
        return positiveButtonAction;
    }
}
