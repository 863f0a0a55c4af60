// Replacement for Amplituda (linc.com.amplituda): amplitudes (0..100) and duration of a processed audio file.
package linc.com.amplituda;

import java.util.ArrayList;
import java.util.List;

public class AmplitudaResult<T> {
    public enum DurationUnit { SECONDS, MILLIS }

    private final List<Integer> amplitudes;
    private final long durationMillis;

    public AmplitudaResult(List<Integer> amplitudes, long durationMillis) {
        this.amplitudes = amplitudes;
        this.durationMillis = durationMillis;
    }

    public List<Integer> amplitudesAsList() {
        return new ArrayList<>(amplitudes);
    }

    public long getAudioDuration(DurationUnit unit) {
        return unit == DurationUnit.SECONDS ? durationMillis / 1000 : durationMillis;
    }
}
