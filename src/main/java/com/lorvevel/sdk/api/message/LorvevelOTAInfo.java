package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.FotaStatus;

/**
 * The model class to contain the state of the running firmware update.
 */
public class LorvevelOTAInfo {
    private FotaStatus mFotaStatus;

    public LorvevelOTAInfo() {
    }

    public final void setFotaStatus(FotaStatus fotaStatus) {
        this.mFotaStatus = fotaStatus;
    }

    public final FotaStatus getFotaStatus() {
        return this.mFotaStatus;
    }
}
