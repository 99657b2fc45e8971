package com.lanrolin.interactor;

public interface ActionListener {
    /**
     * The outcome of an automatic portal sign-in (AutoVerifyPresenterImpl): one of the two per
     * attempt that ends.
     */
    void onVerifyFailed();
    void onVerifySucceeded();
}
