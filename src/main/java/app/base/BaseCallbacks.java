package app.base;

import app.mmi.MmiEventCallback;

/**
 * Adds nothing to MmiEventCallback; concrete subclasses must supply all its methods.
 */
public abstract class BaseCallbacks implements MmiEventCallback {
}
