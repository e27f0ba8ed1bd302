/*
 * Mutable holder of two ints; the no-argument constructor leaves both 0.
 */
package app.fota;

public final class IntPair {
    public int first;
    public int second;

    public IntPair(int a, int b) {
        this.first = a;
        this.second = b;
    }

    public IntPair() {
    }
}
