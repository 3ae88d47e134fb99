/*
 * Carries a UI-facing error: the cause, the text to show, whether a retry is required, whether the
 * server caused it, and a Runnable the UI can invoke.
 */
package com.dralavik.drd.ui.helper.viewmodel;

public class UiError {
    Throwable throwable;
    String errorText;
    boolean mustRetry;
    boolean isServerError;
    Runnable runnable;

    /**
     * Leaves every field at its default, so references are null and both flags are false.
     */
    public UiError() {
    }

    public UiError(Throwable throwable, String errorText, boolean mustRetry, boolean isServerError, Runnable runnable) {
        this.throwable = throwable;
        this.errorText = errorText;
        this.mustRetry = mustRetry;
        this.isServerError = isServerError;
        this.runnable = runnable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getErrorText() {
        return errorText;
    }

    public boolean isMustRetry() {
        return mustRetry;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public boolean isServerError() {
        return isServerError;
    }
}
