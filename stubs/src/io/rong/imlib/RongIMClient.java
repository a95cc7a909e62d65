/*
 * Stand-in for RongCloud IMLib's RongIMClient (not served by Maven): the connect callbacks and the
 * types they carry, as RongIM.connect answers them.
 */
package io.rong.imlib;

public class RongIMClient {
    /** The reason of a failed connection; no connection fails here, so it has no values. */
    public enum ErrorCode {
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    /** A ConnectCallback that is also told when the local message database is open. */
    public static abstract class ConnectCallbackEx extends ConnectCallback {
        public abstract void OnDatabaseOpened(DatabaseOpenStatus status);
    }
}
