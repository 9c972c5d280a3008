package com.velreren.qyreact.lottie.network;

/**
 * The two forms a lottie animation is fetched in, with the file suffix each is cached under.
 */
public enum FileExtension {
    Json(".json"),
    Zip(".zip");

    public final String extension;

    FileExtension(String extension) {
        this.extension = extension;
    }

    public String tempExtension() {
        return ".temp" + extension;
    }
}
