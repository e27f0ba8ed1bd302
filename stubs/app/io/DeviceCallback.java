package app.io;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * Stand-in of the baseline-profile installer (a library served only as an AAR): the profile
 * versions the reader picks by SDK level, the default (silent) callback, and install, which
 * writes the app's baseline profile asset to the runtime's profile file when the asset already
 * has the format the SDK level wants (no transcoding here).
 */
public final class DeviceCallback {
    /** Profile format of SDK 30 (the format the asset is written in). */
    public static final byte[] sdk30Version = {'0', '1', '0', 0};
    /** Profile format of SDK 31 to 34. */
    public static final byte[] sdk31Version = {'0', '1', '5', 0};

    public static final Callback defaultCallback = new Callback() {
        @Override
        public void onResult(int taskId, Serializable result) {
        }

        @Override
        public void onCompressedAssetError() {
        }
    };

    private DeviceCallback() {
    }

    /**
     * Results given to the callback: 1 written, 3 no profile format for this SDK level, 5 the
     * format needs transcoding, 6 no baseline profile asset, 7 an I/O error.
     */
    public static void install(Context context, Executor executor, Callback callback, boolean force) {
        File file = new File(new File("/data/misc/profiles/cur/0", context.getPackageName()), "primary.prof");
        SectionReader reader = new SectionReader(context.getAssets(), executor, callback,
                "dexopt/baseline.prof", file);
        if (reader.versionBytes == null) {
            reader.dispatch(3, Build.VERSION.SDK_INT);
            return;
        }
        try (FileInputStream in = reader.openFileInputStream(context.getAssets(), reader.assetPath)) {
            if (in == null) {
                reader.dispatch(6, null);
                return;
            }
            if (!Arrays.equals(reader.versionBytes, sdk30Version)) {
                reader.dispatch(5, null);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            reader.fileBytes = bytes.toByteArray();
            if (!force && file.exists() && file.length() == reader.fileBytes.length) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(reader.fileBytes);
            }
            reader.loaded = true;
            reader.dispatch(1, null);
        } catch (IOException e) {
            reader.dispatch(7, e);
        }
    }
}
