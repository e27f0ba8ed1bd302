/*
 * Payload holding the requested MTU for a SET_MTU task.
 */
package lorvevel.gatt;

import payload.TaskPayload;

public final class MtuParams extends TaskPayload {
   public int mtu;

   public MtuParams(int kind) {
      super(kind);
   }
}
