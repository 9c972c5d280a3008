/*
 * Contract for opening an InputStream for a given URL string.
 */
package org.velreren.basecore.imageloader;

import java.io.InputStream;

public interface StreamFetcher {
    InputStream fetch(String url);

}
