import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;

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
		gui.frame.dispose();
	}

	@Test
	public void loadDrawsSpectrogramAndTimeAxis() throws Exception {
		File wav = new File(folder.getRoot(), "tone.wav");
		AudioSystem.write(AudioManager.getAudioInputStream(AudioManagerTest.sine(440, 16000f), AudioManagerTest.MONO_16K),
				AudioFileFormat.Type.WAVE, wav);
		gui.loadFile(wav.getPath());
		BufferedImage image = gui.specPanel.getImage();
		assertNotNull(image);
		assertEquals((16000 - 128) / 128, image.getWidth());
		assertEquals(129, image.getHeight());
		assertEquals(1f, gui.tmp.xHigh, 1e-6);
		assertEquals(3, gui.tmp.xTicks);
	}
}
