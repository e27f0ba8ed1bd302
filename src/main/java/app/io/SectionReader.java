/*
 * Keeps the executor, callback, asset path, file and SDK-dependent version bytes used to read
 * sections and report on them. openFileInputStream opens an asset through its file descriptor and
 * returns null on FileNotFoundException. Before that, it calls onCompressedAssetError if the
 * exception message mentions compression. dispatch wraps a task id and payload in a
 * DelayedWriteTask and runs it on the executor, so the thread that sees onResult depends on which
 * executor was supplied.
 */
package app.io;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class SectionReader {
    public boolean loaded = false;

    public final Executor executor;
    public final Callback callback;

    public final byte[] versionBytes;

    public final String assetPath;
    public final File file;
    public ResponseMessage[] sections;
    public byte[] fileBytes;

    public SectionReader(AssetManager assets,
                  Executor executor, Callback callback, String assetPath, File file) {
        this.executor = executor;
        this.callback = callback;
        this.assetPath = assetPath;
        this.file = file;


        // version bytes for SDK 30 to 34; null on every other level
        int sdkVersion = Build.VERSION.SDK_INT;
        byte[] bytes = null;
        if ( sdkVersion <= 34  ) {
            switch (sdkVersion) {
                case 30:
                    bytes = DeviceCallback.sdk30Version;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    bytes = DeviceCallback.sdk31Version ;
                    break;
                default:
                    break;
            }
        }

        this.versionBytes = bytes;
    }


    public final FileInputStream openFileInputStream(AssetManager assets,
                                                          String assetPath ) throws IOException
    {
        FileInputStream stream = null;

        try {
            // openFd works only for assets stored uncompressed in the APK; a compressed one fails
            // with FileNotFoundException, which the message check below detects.
            AssetFileDescriptor descriptor = assets.openFd( assetPath);
            stream = descriptor.createInputStream();
        } catch (FileNotFoundException exception) {
            // Other not-found causes, or a null message, return null with no callback; other
            // IOExceptions propagate to the caller.
            String detailMsg = exception.getMessage();
            if ( detailMsg != null) {
                if ( detailMsg.contains("compressed") ) {
                    // notify error
                    this.callback.onCompressedAssetError();
                }
            }
        }

        return stream;
    }




    public final void dispatch(int taskId, Serializable payload ) {
        DelayedWriteTask task = new DelayedWriteTask(this,
                taskId, payload);
        this.executor.execute(task);
    }
}
