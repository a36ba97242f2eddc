package com.dalroto.sightread;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The microphone for tests: every AudioRecord reads the sine buffers offered by play, and waits
 * (reading nothing) while none is offered.
 */
public class Mic implements ShadowAudioRecord.AudioRecordSource {
    private final BlockingQueue<short[]> queue = new LinkedBlockingQueue<>();
    private volatile int handled;
    private volatile boolean closed, ended;
    private int offered, taken;
    private short[] samples;
    private int pos;

    @Override
    public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        if (closed) {
            ended = true;
            return AudioRecord.ERROR_INVALID_OPERATION;
        }
        if (samples == null || pos == samples.length) {
            // The dispatcher asks again only once it has handled the whole buffer.
            handled = taken;
            try {
                samples = queue.poll(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return 0;
            }
            if (samples == null) return 0;
            taken++;
            pos = 0;
        }
        int count = Math.min(size / 2, samples.length - pos);
        for (int i = 0; i < count; i++, pos++) {
            data[offset + 2 * i] = (byte) samples[pos];
            data[offset + 2 * i + 1] = (byte) (samples[pos] >> 8);
        }
        return 2 * count;
    }

    /** Plays one 4096-sample buffer of a sine, then runs what the app posted for it. */
    public void play(double hz, double amplitude) {
        short[] sine = new short[4096];
        for (int i = 0; i < sine.length; i++)
            sine[i] = (short) (amplitude * Short.MAX_VALUE * Math.sin(2 * Math.PI * hz * i / 44100));
        queue.add(sine);
        offered++;
        long end = System.currentTimeMillis() + 10000;
        while (handled < offered) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the microphone is not read");
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails every later read, as a broken microphone would, so that a recorder left running ends
     * its stream: such a one reads at least every 20 ms.
     */
    public void close() throws InterruptedException {
        closed = true;
        for (int i = 0; i < 50 && !ended; i++) Thread.sleep(2);
    }

    public void play(double hz) {
        play(hz, 0.5);
    }
}
