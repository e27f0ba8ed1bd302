package lorvevel.gatt;

/**
 * Posted to the main handler by GattCallback once a step completes. Every action code, including
 * unknown ones, advances the owner's queue through runNextTask.
 */
public final class CallbackTask implements Runnable {
  public final int action;
  public final GattCallback callback;

  public CallbackTask(GattCallback callback, int action) {
    this.action = action;
    this.callback = callback;
  }

  @Override
  public final void run() {
    switch (this.action) {
      case 0:
        this.callback.owner.runNextTask();
        break;
      case 1:
        this.callback.owner.runNextTask();
        break;
      case 2:
        this.callback.owner.runNextTask();
        break;
      case 3:
        this.callback.owner.runNextTask();
        break;
      case 4:
        this.callback.owner.runNextTask();
        break;
      case 5:
        this.callback.owner.runNextTask();
        break;
      default:
        this.callback.owner.runNextTask();
        break;
    }
  }
}
