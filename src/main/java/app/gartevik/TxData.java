/*
 * An entry the GarteVik queues by priority and releases by locker key.
 */
package app.gartevik;

import priority.Priority;

public interface TxData {

    String getLockerKey();

    Priority getPriority();

    byte[] getData();
}
