/*
 * Sets up an ApiStrategy with zero scan window, scan interval, retry count and offline timeout,
 * and a connect timeout of 1000. It also blocks Java serialization of the object in both
 * directions.
 */
package device;

import com.lorvevel.sdk.api.device.ApiStrategy;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class DamaDeviceStrategy extends ApiStrategy {
    public DamaDeviceStrategy() {
        super();
        setNextScanWindow(0);
        setNextScanInterval(0);
        setConnectTimeout(1000);
        setMaxRetryOnFail(0);
        setOfflineTimeout(0);
    }

    /**
     * Both serialization hooks throw, so reading or writing this strategy through object streams
     * always fails.
     */
    private final void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.velveza.lorvevel_dellaudio_plugin.models.DamaDeviceStrategy");
    }

    private final void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.velveza.lorvevel_dellaudio_plugin.models.DamaDeviceStrategy");
    }
}
