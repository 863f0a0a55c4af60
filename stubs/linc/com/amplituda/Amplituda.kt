// Replacement for Amplituda (linc.com.amplituda): decodes an audio file with the system ffmpeg
// (mono 16-bit PCM at 8 kHz) into amplitudes on a 0..100 scale, compress(n) of them per second
// (mean absolute sample of each slice). get() works on the calling thread.
package linc.com.amplituda

import android.content.Context
import linc.com.amplituda.exceptions.io.AmplitudaIOException

class Amplituda(context: Context?) {
    fun processAudio(path: String?): AmplitudaProcessingOutput<String> = AmplitudaProcessingOutput(path)
}

class AmplitudaProcessingOutput<T>(private val path: String?) {
    private var samplesPerSecond = 1

    fun compress(samplesPerSecond: Int): AmplitudaProcessingOutput<T> {
        this.samplesPerSecond = samplesPerSecond
        return this
    }

    fun get(successListener: AmplitudaSuccessListener<T>, errorListener: AmplitudaErrorListener) {
        val rate = 8000
        val chunk = rate / samplesPerSecond
        val amplitudes = ArrayList<Int>()
        var samples = 0L
        val returnCode = try {
            // This stub starts the ffmpeg binary at /usr/bin/ffmpeg as a child process and reads
            // its PCM output, whereas the real Amplituda decodes inside the app with the FFmpeg
            // build packed in its own native library.
            val process = ProcessBuilder(
                "/usr/bin/ffmpeg", "-nostdin", "-v", "error", "-i", path.toString(),
                "-ac", "1", "-ar", "$rate", "-f", "s16le", "-"
            ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
            var sum = 0L
            var count = 0
            process.inputStream.buffered().use { input ->
                while (true) {
                    val low = input.read()
                    val high = input.read()
                    if (low < 0 || high < 0) break
                    sum += Math.abs(((high shl 8) or low).toShort().toInt())
                    samples++
                    if (++count == chunk) {
                        amplitudes.add((sum * 100 / (count * 32768L)).toInt())
                        sum = 0
                        count = 0
                    }
                }
            }
            if (count > 0) amplitudes.add((sum * 100 / (count * 32768L)).toInt())
            process.waitFor()
        } catch (e: Exception) {
            -1
        }
        if (returnCode != 0 || samples == 0L) {
            errorListener.onError(AmplitudaIOException("Cannot decode audio: $path"))
            return
        }
        successListener.onSuccess(AmplitudaResult(amplitudes, samples * 1000 / rate))
    }
}
