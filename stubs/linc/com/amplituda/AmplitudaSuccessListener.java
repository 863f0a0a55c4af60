// Replacement for Amplituda (linc.com.amplituda): success callback of AmplitudaProcessingOutput.get.
package linc.com.amplituda;

public interface AmplitudaSuccessListener<T> {
    void onSuccess(AmplitudaResult<T> result);
}
