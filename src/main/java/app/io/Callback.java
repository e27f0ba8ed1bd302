/*
 * Receives a task id with its result, plus a separate compressed-asset error signal.
 */
package app.io;

import java.io.Serializable;

public interface Callback {
    void onResult(int taskId, Serializable result );

    void onCompressedAssetError();
}
