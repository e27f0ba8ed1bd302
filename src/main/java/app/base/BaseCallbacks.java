/*
 * Abstract base adding nothing to MmiEventCallback; concrete subclasses supply its methods.
 */
package app.base;

import app.callback.MmiEventCallback;

public abstract class BaseCallbacks implements MmiEventCallback {
}
