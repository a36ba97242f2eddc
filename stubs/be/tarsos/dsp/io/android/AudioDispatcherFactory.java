/*
 * Stand-in for TarsosDSP's Android input, which no registry serves (the rest of TarsosDSP is the
 * served jar). It does the real work: an AudioDispatcher over 16-bit mono PCM read from the
 * default microphone through android.media.AudioRecord.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

public class AudioDispatcherFactory {

    /**
     * Starts recording and returns a dispatcher of audioBufferSize samples stepping by
     * audioBufferSize - bufferOverlap. Stopping the dispatcher closes the stream, which stops and
     * releases the recorder.
     */
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int minBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBytes, audioBufferSize * 2));
        recorder.startRecording();
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        return new AudioDispatcher(new RecorderStream(recorder, format), audioBufferSize, bufferOverlap);
    }

    private static class RecorderStream implements TarsosDSPAudioInputStream {
        private final AudioRecord recorder;
        private final TarsosDSPAudioFormat format;

        RecorderStream(AudioRecord recorder, TarsosDSPAudioFormat format) {
            this.recorder = recorder;
            this.format = format;
        }

        @Override
        public long skip(long bytesToSkip) {
            byte[] scratch = new byte[(int) Math.min(bytesToSkip, 8192)];
            long skipped = 0;
            while (skipped < bytesToSkip) {
                int read = read(scratch, 0, (int) Math.min(scratch.length, bytesToSkip - skipped));
                if (read <= 0) break;
                skipped += read;
            }
            return skipped;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            // A recorder that was stopped or failed ends the stream.
            int read = recorder.read(b, off, len);
            return read < 0 ? -1 : read;
        }

        @Override
        public void close() {
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) recorder.stop();
            recorder.release();
        }

        @Override
        public TarsosDSPAudioFormat getFormat() {
            return format;
        }

        @Override
        public long getFrameLength() {
            return -1;
        }
    }
}
