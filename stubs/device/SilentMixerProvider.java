// Stand-in for the phone's sound device, which these machines lack: a Java Sound mixer whose clips
// take in the audio and keep their playing state, and play it nowhere.
package device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
    private static final Mixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{MIXER.getMixerInfo()};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != MIXER.getMixerInfo()) {
            throw new IllegalArgumentException("Unknown mixer: " + info);
        }
        return MIXER;
    }

    static final class SilentMixer extends SilentLine implements Mixer {
        private static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "Stand-in sound device", "1.0") {
        };
        private static final Line.Info CLIP = new Line.Info(Clip.class);

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[]{CLIP};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo();
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return getTargetLineInfo();
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(Clip.class);
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Not supported: " + info);
            }
            return new SilentClip();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        /**
         * Always returns an empty array, even while clips from getLine are open, whereas a Java
         * Sound mixer lists the source lines currently open on it.
         */
        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("Synchronization not supported");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void open() {
        }

        /**
         * Does nothing, and isOpen stays true, whereas a Java Sound mixer closes and then reports
         * itself closed.
         */
        public void close() {
        }

        public boolean isOpen() {
            return true;
        }
    }

    /** A clip that holds its frames and position and tells its listeners when it starts and stops. */
    static final class SilentClip extends SilentLine implements Clip {
        private AudioFormat format;
        private byte[] data;
        private int framePosition;
        private boolean running;

        public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
            this.format = format;
            this.data = new byte[bufferSize];
            System.arraycopy(data, offset, this.data, 0, bufferSize);
            fire(LineEvent.Type.OPEN, framePosition);
        }

        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int read; (read = stream.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, read);
            }
            open(stream.getFormat(), buffer.toByteArray(), 0, buffer.size());
        }

        public void open() {
            throw new IllegalArgumentException("A clip opens with its audio");
        }

        public void close() {
            running = false;
            data = null;
            fire(LineEvent.Type.CLOSE, framePosition);
        }

        public boolean isOpen() {
            return data != null;
        }

        public int getFrameLength() {
            return data == null ? AudioSystem.NOT_SPECIFIED : data.length / format.getFrameSize();
        }

        public long getMicrosecondLength() {
            return (long) (getFrameLength() * 1000000L / format.getFrameRate());
        }

        public void setFramePosition(int frames) {
            framePosition = frames;
        }

        public void setMicrosecondPosition(long microseconds) {
            framePosition = (int) (microseconds * format.getFrameRate() / 1000000L);
        }

        /**
         * Ignores both arguments, so no loop points are set or range-checked, unlike Java Sound,
         * which throws IllegalArgumentException for points outside the clip.
         */
        public void setLoopPoints(int start, int end) {
        }

        /**
         * Only starts the clip and ignores count; a Java Sound clip plays its loop section count
         * more times.
         */
        public void loop(int count) {
            start();
        }

        /**
         * The position never advances and the clip never reaches its end, so it runs until stop or
         * close and never sends STOP by itself; a Java Sound clip stops at the end of its data and
         * sends STOP.
         */
        public void start() {
            if (!running) {
                running = true;
                fire(LineEvent.Type.START, framePosition);
            }
        }

        public void stop() {
            if (running) {
                running = false;
                fire(LineEvent.Type.STOP, framePosition);
            }
        }

        public void drain() {
        }

        public void flush() {
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return data == null ? 0 : data.length;
        }

        public int available() {
            return 0;
        }

        public int getFramePosition() {
            return framePosition;
        }

        public long getLongFramePosition() {
            return framePosition;
        }

        public long getMicrosecondPosition() {
            return (long) (framePosition * 1000000L / format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(Clip.class, format);
        }
    }

    /** What the mixer and its clips share: no controls, and listeners told of each event. */
    abstract static class SilentLine implements Line {
        private final List<LineListener> listeners = new ArrayList<LineListener>();

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("Unsupported control type: " + control);
        }

        public void addLineListener(LineListener listener) {
            listeners.add(listener);
        }

        public void removeLineListener(LineListener listener) {
            listeners.remove(listener);
        }

        void fire(LineEvent.Type type, long position) {
            LineEvent event = new LineEvent(this, type, position);
            for (LineListener listener : new ArrayList<LineListener>(listeners)) {
                listener.update(event);
            }
        }
    }
}
