/*
 * Adds no members; it only extends the content provider's Table type.
 */
package app.download.provider;

import org.velreren.basecore.db.QiyiContentProvider;

public interface TaskProvider extends QiyiContentProvider.Table {
}
