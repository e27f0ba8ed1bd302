package com.lorvevel.sdk.api.device;

import java.io.Serializable;

/**
 * Base of the device strategies: scan window and interval, connect timeout, retries and offline
 * timeout, all in milliseconds except the retry count.
 */
public abstract class ApiStrategy implements Serializable {
    private int mNextScanWindow;
    private int mNextScanInterval;
    private int mConnectTimeout;
    private int mMaxRetryOnFail;
    private int mOfflineTimeout;

    public final void setNextScanWindow(int nextScanWindow) {
        this.mNextScanWindow = nextScanWindow;
    }

    public final void setNextScanInterval(int nextScanInterval) {
        this.mNextScanInterval = nextScanInterval;
    }

    public final void setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    public final void setMaxRetryOnFail(int maxRetryOnFail) {
        this.mMaxRetryOnFail = maxRetryOnFail;
    }

    public final void setOfflineTimeout(int offlineTimeout) {
        this.mOfflineTimeout = offlineTimeout;
    }
}
