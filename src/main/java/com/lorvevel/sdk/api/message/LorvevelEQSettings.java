package com.lorvevel.sdk.api.message;

/**
 * The model class to contain one EQ setting: its category id, whether it is the running one
 * (status 1) and its payload.
 */
public class LorvevelEQSettings {
    private int mCategoryId;
    private int mStatus;
    private LorvevelEQPayload mEqPayload = new LorvevelEQPayload();

    public LorvevelEQSettings() {
    }

    public final int getCategoryId() {
        return this.mCategoryId;
    }

    public final void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
    }

    public final int getStatus() {
        return this.mStatus;
    }

    public final void setStatus(int status) {
        this.mStatus = status;
    }

    public final LorvevelEQPayload getEqPayload() {
        return this.mEqPayload;
    }

    public final void setEqPayload(LorvevelEQPayload eqPayload) {
        this.mEqPayload = eqPayload;
    }
}
