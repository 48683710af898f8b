/*
 * Tests AudioManager's static helpers: spectrograms and waveforms from in-memory streams, the
 * image's palette cap, a WAV round trip, and recording and playback on the sound device. Signals
 * come from sine, and peakBin finds the strongest row of the middle frame. Blocking record and
 * play calls run on the worker while the test thread polls AudioManager's static state and stops
 * them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.TargetDataLine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioManagerTest {
	/** 16 kHz, 16-bit, mono, signed, little-endian: what a WAV file holds. */
	static final AudioFormat MONO_16K = new AudioFormat(16000f, 16, 1, true, false);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs the blocking record and play calls, so that the test can stop them from its own thread. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	@After
	public void stopWorker() {
		// Interrupts a record or play call still running so it cannot spill into the next test.
		worker.shutdownNow();
	}

	/** One second of a sine at half full scale, 16-bit little-endian mono. */
	static byte[] sine(double frequency, float rate) {
		// Two bytes a sample for one second: 32000 bytes at 16 kHz.
		byte[] bytes = new byte[2 * (int) rate];
		for (int i = 0; i < bytes.length / 2; i++) {
			// 16384 is half of the 16-bit full scale 32768.
			short v = (short) (16384 * Math.sin(2 * Math.PI * frequency * i / rate));
			// Low byte first: v = 16384 (0x4000) gives 0x00, 0x40.
			bytes[2 * i] = (byte) v;
			bytes[2 * i + 1] = (byte) (v >> 8);
		}
		return bytes;
	}

	private static int peakBin(double[][] spectrogram) {
		double[] column = spectrogram[spectrogram.length / 2];
		int peak = 0;
		for (int y = 1; y < column.length; y++)
			if (column[y] > column[peak])
				peak = y;
		return peak;
	}

	private static double[][] spectrogramOf(double frequency, float rate) throws Exception {
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		return AudioManager.createSpectrogram(AudioManager.getAudioInputStream(sine(frequency, rate), format));
	}

	@Test
	public void spectrogramHasHighFrequenciesAtTheTop() throws Exception {
		double[][] quarterRate = spectrogramOf(2000, 8000f);
		assertEquals(129, quarterRate[0].length);
		// At 8 kHz with 256-point frames, 2000 Hz is bin 2000 × 256 / 8000 = 64, the centre,
		// whichever way rows run.
		assertEquals(64, peakBin(quarterRate));
		// 100 Hz is bin 3.2 from 0 Hz; reading 124 or above shows rows run from half the rate down
		// to 0 Hz.
		assertTrue(peakBin(spectrogramOf(100, 8000f)) >= 124);
	}

	@Test
	public void samplesWiderThan16BitsArePlotted() throws Exception {
		byte[] sixteen = sine(2000, 8000f), wide = new byte[sixteen.length * 3 / 2];
		for (int i = 0; i < sixteen.length / 2; i++) {
			// Each 16-bit sample fills the upper two bytes of a 24-bit one with the low byte zero:
			// the same shape, 256 times larger.
			wide[3 * i + 1] = sixteen[2 * i];
			wide[3 * i + 2] = sixteen[2 * i + 1];
		}
		AudioFormat format24 = new AudioFormat(8000f, 24, 1, true, false);
		assertEquals(64, peakBin(AudioManager.createSpectrogram(AudioManager.getAudioInputStream(wide, format24))));
		assertEquals(100, AudioManager.createWaveform(AudioManager.getAudioInputStream(wide, format24), new Dimension(100, 50)).size());
	}

	@Test
	public void spectrogramImageCapsValuesAboveTheLargestIndex() {
		// 0.255 is the stub's peak, which times 1000 is index 255; 0.3 would give 300 and must
		// read back the same.
		int largest = AudioManager.getSpectrogramImage(new double[][] {{0.255}}).getRaster().getSample(0, 0, 0);
		assertEquals(largest, AudioManager.getSpectrogramImage(new double[][] {{0.3}}).getRaster().getSample(0, 0, 0));
	}

	@Test
	public void savedWaveLoadsBackUnchanged() throws Exception {
		byte[] bytes = sine(440, 16000f);
		String path = new File(folder.getRoot(), "saved.wav").getPath();
		AudioManager.saveToWave(AudioManager.getAudioInputStream(bytes, MONO_16K), path);
		AudioInputStream loaded = AudioManager.load(path);
		assertTrue(MONO_16K.matches(loaded.getFormat()));
		assertArrayEquals(bytes, AudioManager.getAudioBytes(loaded));
	}

	/** Needs the sound device (stubs/sound-device.sh). */
	@Test(timeout = 60000)
	public void recordingReturnsTheBytesReadUntilStopped() throws Exception {
		TargetDataLine line = AudioManager.getTargetDataLine(new AudioFormat(44100f, 8, 1, true, true));
		assertNotNull(line);
		// startRecording blocks until stopped, so it runs on the worker.
		Future<byte[]> recorded = worker.submit(() -> AudioManager.startRecording(line));
		// output turns non-null once recording has begun; stopRecording must set it back to null.
		while (AudioManager.output == null)
			Thread.sleep(10);
		AudioManager.stopRecording();
		assertTrue(recorded.get().length > 0);
		assertNull(AudioManager.output);
	}

	/** Needs the sound device (stubs/sound-device.sh). */
	@Test(timeout = 60000)
	public void playbackPausesResumesAndStops() throws Exception {
		AudioFormat muLaw = new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, false);
		// A mu-law stream must be refused with false and nothing playing.
		assertFalse(AudioManager.startPlayback(AudioManager.getAudioInputStream(new byte[8000], muLaw)));
		assertFalse(AudioManager.isPlaying());
		// 20 × 16000 bytes at two bytes a sample and 16 kHz is ten seconds, so it is still playing
		// when stopped.
		AudioInputStream tenSeconds = AudioManager.getAudioInputStream(new byte[20 * 16000], MONO_16K);
		Future<Boolean> played = worker.submit(() -> AudioManager.startPlayback(tenSeconds));
		while (!AudioManager.isPlaying())
			Thread.sleep(10);
		AudioManager.pausePlayback();
		assertTrue(AudioManager.isPaused());
		AudioManager.resumePlayback();
		assertFalse(AudioManager.isPaused());
		AudioManager.stopPlayback();
		assertTrue(played.get());
		assertFalse(AudioManager.isPlaying());
	}
}
