/*
 * Declares a callback that receives a result as two ints.
 */
package app.lorvevel.control;

public interface IntPairCallback {
    void notifyResult(int i, int i2);
}
