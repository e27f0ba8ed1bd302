/*
 * Runnable posted for a GattConnection: action 0 advances the task queue, and any other action
 * starts a timed LE scan.
 */
package lorvevel.gatt;

import android.os.Build;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;

public final class ScanTask implements Runnable {

  public final int action;
  public final GattConnection owner;

  public ScanTask(GattConnection owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (this.action) {
      case 0:
        this.owner.runNextTask();
        break;
      default:
        GattConnection owner = this.owner;
          // If a step throws, the exception is logged and the later steps are skipped, so a failed
          // startLeScan leaves no scan timeout and no onWaitingReady.
          try {
            // From API 33, a repeating timer runs GattTimeoutTask action 1 after connectTimeoutMs
            // and then every scanSliceMs, with scanSlices reset to 0 first.
            if(Build.VERSION.SDK_INT >= 33){
              ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = getLEAProfile amd startLeScan");
              owner.scanSlices = 0;
              owner.notifyTimer = new Timer();
              owner.notifyTimerTask = new GattTimeoutTask(owner, 1);
              owner.notifyTimer.schedule(owner.notifyTimerTask, owner.connectTimeoutMs, owner.scanSliceMs);
            }
            ((LorvevelLogger) owner.logger).d("LorvevelGATT", "state = startLeScan");
            owner.adapter.startLeScan(owner.scanCallback);
            owner.scanTimer = new Timer();
            owner.scanTimerTask = new GattTimeoutTask(owner, 2);
            owner.scanTimer.schedule(owner.scanTimerTask, owner.scanTimeoutMs);
            // onWaitingReady runs only after the scan and its one-shot timeout (action 2, after
            // scanTimeoutMs) are in place.
            owner.dispatcher.onWaitingReady();
          }catch (final Exception ex){
            ((LorvevelLogger) owner.logger).e(ex);

          }
        break;
    }
  }
}
