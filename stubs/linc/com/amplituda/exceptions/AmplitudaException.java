// Replacement for Amplituda (linc.com.amplituda): base error of audio processing.
package linc.com.amplituda.exceptions;

public class AmplitudaException extends Exception {
    public AmplitudaException(String message) {
        super(message);
    }
}
