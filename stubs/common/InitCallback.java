package common;

/**
 * Stand-in for the emoji-loading library's init callback (a library served only as an AAR), whose
 * dispatcher runnable was merged into app.fota.FotaStateTask (type 3). Called member only.
 */
public abstract class InitCallback {
    public void onInitialized() {
    }
}
