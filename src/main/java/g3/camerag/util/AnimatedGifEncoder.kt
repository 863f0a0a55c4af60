/*
 * Writes an animated GIF into a stream the caller supplies. start writes the header and rearms
 * first-frame handling. The first addFrame then writes the screen size from that frame, the fixed
 * 256-entry palette and, if repeat >= 0, the loop block, so setRepeat must come before it. Each
 * addFrame quantises pixels to palette indices and writes a control block with the current delay,
 * a descriptor and the LZW data. finish writes the trailer without closing the stream. I/O
 * failures return false.
 */
package g3.camerag.util

import android.graphics.Bitmap
import java.io.IOException
import java.io.OutputStream

/**
 * Animated GIF (GIF89a) writer: start(stream), addFrame for each frame, finish. Colours are
 * mapped to a fixed 6x6x6 palette and each frame is LZW-compressed. The first frame sets the
 * image size.
 */
class AnimatedGifEncoder {
    /**
     * Null before start and after finish; while it is null, addFrame and finish return false
     * without writing.
     */
    private var out: OutputStream? = null
    private var delay = 0 // 1/100 s
    /**
     * A negative value such as -1 leaves the loop block out entirely; any other value is written
     * as the loop count.
     */
    private var repeat = -1
    private var width = 0
    private var height = 0
    private var isFirstFrame = true

    /**
     * Time each frame is shown, in milliseconds.
     */
    fun setDelay(ms: Int) {
        // Rounds to hundredths of a second: 33 ms becomes 3 and 45 ms becomes 5.
        delay = Math.round(ms / 10.0f)
    }

    /**
     * Number of times the animation plays again; 0 = loop forever, -1 = play once.
     */
    fun setRepeat(count: Int) {
        repeat = count
    }

    fun start(os: OutputStream): Boolean {
        out = os
        isFirstFrame = true
        return try {
            writeString("GIF89a")
            true
        } catch (e: IOException) {
            false
        }
    }

    fun addFrame(frame: Bitmap?): Boolean {
        if (frame == null || out == null) return false
        return try {
            // The first frame fixes the screen size; later frames go at 0,0 with their own size.
            if (isFirstFrame) {
                width = frame.width
                height = frame.height
                writeLogicalScreen()
                writePalette()
                if (repeat >= 0) writeNetscapeExt()
                isFirstFrame = false
            }
            val w = frame.width
            val h = frame.height
            val pixels = IntArray(w * h)
            frame.getPixels(pixels, 0, w, 0, 0, w, h)
            val indexed = ByteArray(w * h)
            for (i in pixels.indices) {
                val c = pixels[i]
                // Each channel rounds to a level from 0 to 5 and alpha is dropped: 200 gives (1000
                // + 127) / 255 = 4, which the palette shows as 204.
                val r = (((c shr 16) and 0xff) * 5 + 127) / 255
                val g = (((c shr 8) and 0xff) * 5 + 127) / 255
                val b = ((c and 0xff) * 5 + 127) / 255
                // Uses the same layout as writePalette; white (5,5,5) is 215, so indices 216..255
                // never occur.
                indexed[i] = (r * 36 + g * 6 + b).toByte()
            }
            writeGraphicControlExt()
            writeImageDescriptor(w, h)
            LzwEncoder(indexed).encode(out!!)
            true
        } catch (e: IOException) {
            false
        }
    }

    fun finish(): Boolean {
        if (out == null) return false
        return try {
            out!!.write(0x3b) // trailer
            out!!.flush()
            out = null
            true
        } catch (e: IOException) {
            false
        }
    }

    private fun writeLogicalScreen() {
        writeShort(width)
        writeShort(height)
        // global colour table of 256 entries, 8 bits per primary
        out!!.write(0x80 or 0x70 or 0x07)
        out!!.write(0) // background colour index
        out!!.write(0) // pixel aspect ratio
    }

    private fun writePalette() {
        for (i in 0 until 256) {
            if (i < 216) {
                // Entry i is read as base-6 digits i/36, i/6%6 and i%6, each times 51, so level 5
                // gives 255. Entries 216..255 are black padding.
                out!!.write(i / 36 * 51)
                out!!.write(i / 6 % 6 * 51)
                out!!.write(i % 6 * 51)
            } else {
                out!!.write(0)
                out!!.write(0)
                out!!.write(0)
            }
        }
    }

    private fun writeNetscapeExt() {
        out!!.write(0x21)
        out!!.write(0xff)
        out!!.write(11)
        writeString("NETSCAPE2.0")
        out!!.write(3)
        out!!.write(1)
        writeShort(repeat)
        out!!.write(0)
    }

    private fun writeGraphicControlExt() {
        out!!.write(0x21)
        out!!.write(0xf9)
        out!!.write(4)
        out!!.write(0) // no transparency, no disposal
        writeShort(delay)
        out!!.write(0) // transparent colour index (unused)
        out!!.write(0)
    }

    private fun writeImageDescriptor(w: Int, h: Int) {
        out!!.write(0x2c)
        writeShort(0)
        writeShort(0)
        writeShort(w)
        writeShort(h)
        out!!.write(0) // no local colour table, not interlaced
    }

    /**
     * Low byte first: 300 is written as 44, then 1.
     */
    private fun writeShort(value: Int) {
        out!!.write(value and 0xff)
        out!!.write((value shr 8) and 0xff)
    }

    private fun writeString(s: String) {
        for (c in s) out!!.write(c.code)
    }

    /**
     * GIF LZW compression of 8-bit indices, written as length-prefixed sub-blocks.
     */
    private class LzwEncoder(private val pixels: ByteArray) {
        /**
         * 9 bits hold the 256 pixel values plus the clear and end codes.
         */
        private val initBits = 9
        private val clearCode = 256
        private val endCode = 257
        private val maxMaxCode = 4096
        /**
         * A key packs the prefix code into the low 12 bits and the next pixel above them, and -1
         * marks an empty slot. At most 3838 codes keep the 8192 slots under half full, so probing
         * always ends.
         */
        private val hashSize = 8192
        private val hashKeys = IntArray(hashSize)
        private val hashCodes = IntArray(hashSize)
        private var codeSize = initBits
        private var maxCode = (1 shl initBits) - 1
        private var nextCode = endCode + 1
        /**
         * Set just before a clear code goes out, so output returns to 9-bit codes after it.
         */
        private var clearFlag = false
        private var bitBuffer = 0
        private var bitCount = 0
        private val block = ByteArray(255)
        private var blockSize = 0
        private lateinit var out: OutputStream

        fun encode(os: OutputStream) {
            out = os
            out.write(8) // minimum code size
            hashKeys.fill(-1)
            output(clearCode)
            if (pixels.isNotEmpty()) {
                // ent is the code of the longest run seen so far that is already in the table.
                var ent = pixels[0].toInt() and 0xff
                for (i in 1 until pixels.size) {
                    val c = pixels[i].toInt() and 0xff
                    val key = (c shl 12) or ent
                    val found = find(key)
                    if (hashKeys[found] == key) {
                        ent = hashCodes[found]
                        continue
                    }
                    // For a new string, this emits the prefix's code, restarts from this pixel and
                    // then stores prefix plus pixel as the next code.
                    output(ent)
                    ent = c
                    // At 4096 codes the table is emptied and a clear code is sent instead of
                    // adding the entry.
                    if (nextCode < maxMaxCode) {
                        hashKeys[found] = key
                        hashCodes[found] = nextCode++
                    } else {
                        hashKeys.fill(-1)
                        nextCode = endCode + 1
                        clearFlag = true
                        output(clearCode)
                    }
                }
                // Emits the last pending string: the pixels 7, 7, 7 give the codes clear, 7, 258,
                // end.
                output(ent)
            }
            output(endCode)
            if (bitCount > 0) addByte(bitBuffer and 0xff)
            flushBlock()
            out.write(0) // block terminator
        }

        // slot of key, or the empty slot where it belongs
        private fun find(key: Int): Int {
            var slot = (key * 31 + (key ushr 13)) and (hashSize - 1)
            while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
                slot = (slot + 1) and (hashSize - 1)
            }
            return slot
        }

        private fun output(code: Int) {
            // The code is written at the current width; any widening below applies only to the
            // codes after it.
            bitBuffer = bitBuffer or (code shl bitCount)
            bitCount += codeSize
            while (bitCount >= 8) {
                addByte(bitBuffer and 0xff)
                bitBuffer = bitBuffer ushr 8
                bitCount -= 8
            }
            // Widens once nextCode passes maxCode: at 9 bits, nextCode reaching 512 makes later
            // codes 10 bits wide. The width stops at 12.
            if (nextCode > maxCode || clearFlag) {
                if (clearFlag) {
                    codeSize = initBits
                    maxCode = (1 shl codeSize) - 1
                    clearFlag = false
                } else {
                    codeSize++
                    maxCode = if (codeSize == 12) maxMaxCode else (1 shl codeSize) - 1
                }
            }
        }

        private fun addByte(b: Int) {
            block[blockSize++] = b.toByte()
            if (blockSize == 255) flushBlock()
        }

        /**
         * Writes a length byte, then the data. Nothing is written when the block is empty, since a
         * zero length byte ends the image data.
         */
        private fun flushBlock() {
            if (blockSize > 0) {
                out.write(blockSize)
                out.write(block, 0, blockSize)
                blockSize = 0
            }
        }
    }
}
