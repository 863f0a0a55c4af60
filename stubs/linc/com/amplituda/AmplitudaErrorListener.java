// Replacement for Amplituda (linc.com.amplituda): error callback of AmplitudaProcessingOutput.get.
package linc.com.amplituda;

import linc.com.amplituda.exceptions.AmplitudaException;

public interface AmplitudaErrorListener {
    void onError(AmplitudaException exception);
}
