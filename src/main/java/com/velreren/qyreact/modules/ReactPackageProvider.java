package com.velreren.qyreact.modules;

import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * A business that adds its own packages to every host ReactHostManager creates.
 */
public interface ReactPackageProvider {
    List<ReactPackage> getPackages();
}
