package com.dralavik.drd.ui.helper.fragment;

/**
 * Receives show and hide calls for each loading mode. The modes are the int constants below.
 */
public interface LoadingViewOwner {

    int LOADING_PROGRESS_DIALOG = 0;
    int LOADING_OVERLAY = 1;

    /**
     * implement this method to show the requested loading mode.
     */
    void showLoading(int loadingMode);

    /**
     * implement this method to hide the requested loading mode.
     */
    void hideLoading(int loadingMode);

    /*
    * Occurs when an error happens
     */
    void onErrorOccurred(Throwable foundedException);
}
