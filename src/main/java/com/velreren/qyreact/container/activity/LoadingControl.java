/*
 * Contract for showing and hiding a loading indicator.
 */
package com.velreren.qyreact.container.activity;

public interface LoadingControl {
    void showLoading();

    void hideLoading();
}
