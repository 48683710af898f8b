/*
 * Exercises the window that AudioGUI builds, with a fresh instance before each test and its frame
 * disposed after. Tests read its fields and drive its widgets directly: loading a WAV, the help
 * and about texts, the mode box, demo choice per mode, and starting an XRMB demo, checked through
 * what the XRMB_2 stub prints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the window as main builds it; needs a display and the project root as working directory. */
public class AudioGUITest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AudioGUI gui;

	@Before
	public void open() {
		gui = new AudioGUI();
	}

	@After
	public void close() {
		// Disposing of the frame stops windows from piling up over the run.
		gui.frame.dispose();
	}

	@Test
	public void loadDrawsSpectrogramAndTimeAxis() throws Exception {
		File wav = new File(folder.getRoot(), "tone.wav");
		// One second of a 440 Hz tone at 16 kHz, written as a real WAV so that loadFile reads a
		// file.
		AudioSystem.write(AudioManager.getAudioInputStream(AudioManagerTest.sine(440, 16000f), AudioManagerTest.MONO_16K),
				AudioFileFormat.Type.WAVE, wav);
		gui.loadFile(wav.getPath());
		BufferedImage image = gui.specPanel.getImage();
		assertNotNull(image);
		// Spectrogram_2's 256-sample frames stepping 128 give (16000 - 128) / 128 = 124 columns
		// and 256 / 2 + 1 = 129 rows.
		assertEquals((16000 - 128) / 128, image.getWidth());
		assertEquals(129, image.getHeight());
		assertEquals(1f, gui.tickMarkPanel.xHigh, 1e-6);
		assertEquals(3, gui.tickMarkPanel.xTicks);
	}

	@Test
	public void helpAndAboutHaveText() {
		assertTrue(gui.stringbuff_help.length() > 0);
		assertTrue(gui.stringbuff_about.length() > 0);
	}

	@Test
	public void modeBoxSwapsTheControls() {
		gui.combo.setSelectedItem("XRMB");
		assertEquals(AudioGUI._XRMB_, gui.state);
		assertTrue(gui.choiceCombo.isVisible() && gui.checkSave.isVisible());
		assertFalse(gui.load.isVisible() || gui.record.isVisible() || gui.save.isVisible());
		gui.combo.setSelectedItem("Record");
		assertEquals(AudioGUI._RECORD_, gui.state);
		assertFalse(gui.choiceCombo.isVisible() || gui.checkSave.isVisible());
		assertTrue(gui.load.isVisible() && gui.record.isVisible() && gui.save.isVisible());
	}

	@Test
	public void demoOneLoadsTheModesRecording() {
		gui.combo.setSelectedItem("XRMB");
		gui.choiceCombo.setSelectedItem("Demo 1");
		assertEquals("dat/jw11_tp105", gui.demoFile);
		assertEquals("dat/jw11_pha.dat", gui.pha);
		assertEquals("dat/jw11_pal.dat", gui.pal);
		assertNotNull(gui.specPanel.getImage());
		gui.combo.setSelectedItem("MOCHA");
		gui.choiceCombo.setSelectedItem("Demo 1");
		assertEquals("dat/fsew0_001.wav", gui.file);
		assertNotNull(gui.specPanel.getImage());
	}

	/** Needs the sound device (stubs/sound-device.sh). */
	@Test(timeout = 60000)
	public void playInXrmbModeStartsTheDemoWithItsFiles() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The XRMB_2 stub prints its call, so standard output is captured with auto-flush.
		System.setOut(new PrintStream(printed, true));
		try {
			gui.combo.setSelectedItem("XRMB");
			gui.choiceCombo.setSelectedItem("Demo 1");
			gui.play.doClick();
			// Waits until the demo has printed and the button no longer reads Stop, so the run has
			// ended; the timeout bounds the loop.
			while (!printed.toString().contains("XRMBdemo") || gui.play.getText().equals("Stop"))
				Thread.sleep(10);
		} finally {
			// Restored in finally so a failed wait leaves later output uncaptured.
			System.setOut(stdout);
		}
		// Stub argument order: demo base path, pha, pal, save flag, movie name.
		assertTrue(printed.toString().contains("[dat/jw11_tp105, dat/jw11_pha.dat, dat/jw11_pal.dat, false, default.mov]"));
	}
}
