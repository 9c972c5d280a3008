package com.iqiyi.passportsdk.session;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The lock around the logged-in user's login response: readers of several of its fields hold the
 * read lock, so that a new login response is not swapped in half-way (UserInfo.setLoginResponse
 * takes the write lock).
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public ReentrantReadWriteLock.ReadLock getReadLock() {
        return lock.readLock();
    }

    public ReentrantReadWriteLock.WriteLock getWriteLock() {
        return lock.writeLock();
    }
}
