/*
 * A lazily created singleton around QosSQLiteDataSource. The data source is built only once
 * ContextHolder has an application context. Before that, loads return an empty list and saves and
 * deletes do nothing.
 */
package org.velreren.android.pingback.internal.db;

import java.util.Collections;
import java.util.List;

import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.internal.qos.QosData;

/**
 * The stored QoS counts (QosSQLiteDataSource), bound to the app context.
 */
public final class QosDbManager {
    private static volatile QosDbManager instance;
    /**
     * Created on the first source() call that finds an application context, and kept from then on.
     */
    private QosSQLiteDataSource dataSource;

    private QosDbManager() {
    }

    public static QosDbManager getInstance() {
        if (instance == null) {
            synchronized (QosDbManager.class) {
                if (instance == null) {
                    instance = new QosDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so that concurrent callers build only one data source. While there is no
     * application context it returns null, and the next call tries again.
     */
    private synchronized QosSQLiteDataSource source() {
        if (dataSource == null && ContextHolder.getAppContext() != null) {
            dataSource = new QosSQLiteDataSource(ContextHolder.getAppContext());
        }
        return dataSource;
    }

    public List<QosData> loadQosData() {
        QosSQLiteDataSource s = source();
        return s == null ? Collections.<QosData>emptyList() : s.loadAll();
    }

    public void saveQosData(QosData data) {
        QosSQLiteDataSource s = source();
        if (s != null) {
            // The id returned by the insert is written back to data.id, so a later deleteQosData
            // can target that row.
            data.id = s.insert(data);
        }
    }

    public void deleteQosData(QosData data) {
        QosSQLiteDataSource s = source();
        if (s != null) {
            s.delete(data);
        }
    }
}
