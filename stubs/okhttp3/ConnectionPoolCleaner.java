package okhttp3;

/**
 * Stand-in for the class of the same name in the maker's OkHttp fork (no registry serves it):
 * drops the pool's idle connections when the network changes, since they belong to the old network.
 */
public class ConnectionPoolCleaner {

    private final ConnectionPool pool;

    public ConnectionPoolCleaner(ConnectionPool pool) {
        this.pool = pool;
    }

    public void onNetworkChanged() {
        pool.evictAll();
    }
}
