package com.bravano.vvportal.callback;

/**
 * What a detail page asks of the activity that hosts it.
 */
public interface DetailCallback {

    void showToast(int resId);

    void showErrorToast();

    void openLoginPage();

    /** Opens the registration of the classroom that the url leads to. */
    void openClassroom(String url);
}
