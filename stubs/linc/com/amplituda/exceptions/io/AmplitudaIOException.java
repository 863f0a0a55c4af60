// Replacement for Amplituda (linc.com.amplituda): the audio file could not be read or decoded.
package linc.com.amplituda.exceptions.io;

import linc.com.amplituda.exceptions.AmplitudaException;

public class AmplitudaIOException extends AmplitudaException {
    public AmplitudaIOException(String message) {
        super(message);
    }
}
