/*
 * A LoadingControl that declares no members of its own.
 */
package com.velreren.qyreact.container.activity;

public interface LoadingHost extends LoadingControl {
}
