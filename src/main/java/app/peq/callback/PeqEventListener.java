package app.peq.callback;

import app.peq.manager.PeqManager;

/**
 * Listeners get the same PeqManager when a PEQ run starts and when it finishes.
 */
public interface PeqEventListener {
     void onPeqStarted(PeqManager peqManager);

     void onPeqFinished(PeqManager peqManager);
}
