package app.peq.callback;

import connection.ConnectionStateVerifier;

/**
 * Listeners get the same ConnectionStateVerifier when a PEQ run starts and when it finishes.
 */
public interface PeqEventListener {
     void onPeqStarted(ConnectionStateVerifier peqManager);

     void onPeqFinished(ConnectionStateVerifier peqManager);
}
