import Spectrogram.Spectrogram_2;

import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWComplexity;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.RescaleOp;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JPanel;

/**
 * AudioManager.java
 * 
 * This is one of the main classes for manipulating audio, providing helper
 * functions for recording and playing audio that will be utilized by the
 * GUI classes, as well as providing a nested class for plotting the data
 * so it can be viewed in the GUI.
 * 
 * AudioSystem is the main class used to obtain lines and conversion streams
 * its help is used extensively throughout numerous functions.
 * 
 */
public class AudioManager{
	
	
	private static volatile boolean recording = false;		//Whether or not we are currently recording
	private static volatile boolean play = false;			//Whether or not audio data is being sent to speakers
	private static volatile boolean pause = false;			//Whether or not playback is paused
	private static volatile boolean playLines = false;		//Whether or not the sweeping verticle line is active
	private static Spectrogram_2 spectrogram = null;		//Instance of Matlab used to generate the spectrogram
	/**
	 * Snapshot of every byte recorded so far. It is replaced after each read while recording and
	 * set back to null once the recording loop ends.
	 */
	public static byte[] output = null; 
	
	/**
	 * Returns an audio input stream for the specified raw byte data.  The data will be interpreted
	 * using the specified format object.
	 * @param bytes - array of data to be used in the stream
	 * @param format - format used to interpret the data
	 * @return - audio input stream created from the byte data
	 */
	public static AudioInputStream getAudioInputStream(byte[] bytes, AudioFormat format){
		// A null argument gives a null stream rather than an exception.
		if (bytes == null || format == null)
			return null;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		// The frame count is bytes divided by frame size. For example, 44100 bytes of 16-bit
		// stereo (4-byte frames) give 11025 frames, and a trailing partial frame is left out of
		// the length.
		return new AudioInputStream(bais, format, bytes.length/format.getFrameSize());
	}
	
	/**
	 * Returns the raw bytes that compose a particular audio input stream.
	 * Should be used for reading in raw data from saved WAVE files
	 * @param stream - audio stream who's underlying data will be retrieved
	 * @return - array of bytes that define the audio data
	 * @throws IOException
	 */
	public static byte[] getAudioBytes(AudioInputStream stream) throws IOException{
		// Reads to the end of the stream, since one read may return fewer bytes and the frame
		// length may be unknown.
		return stream.readAllBytes();
	}
	
	/**
	 * Returns the SourceDataLine that can be used for playing audio.
	 * @param stream - audio input stream that will be played
	 * @return - line that can be used to play
	 * @throws IOException
	 * @throws LineUnavailableException
	 * @throws UnsupportedAudioFileException
	 */
	public static SourceDataLine getSourceDataLine(AudioInputStream stream) throws IOException, LineUnavailableException, UnsupportedAudioFileException{
		// Rewinds to the stream's mark, so a stream already read by createWaveform or
		// createSpectrogram can still be played.
		if (stream.markSupported())
			stream.reset();

		DataLine.Info info = new DataLine.Info(SourceDataLine.class, stream.getFormat());
		// Callers must handle null here, which means no line matches the stream's format. The
		// returned line is not yet opened.
		if (!AudioSystem.isLineSupported(info)){
			return null;
		}
		return (SourceDataLine) AudioSystem.getLine(info);
	}
	
	/**
	 * Returns the target data line that can be used to record audio data
	 * @return
	 * @throws LineUnavailableException
	 */
	public static TargetDataLine getTargetDataLine(AudioFormat format) throws LineUnavailableException{
		DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
		// Null means no capture line supports this format.
		if (!AudioSystem.isLineSupported(info)){
			return null;
		}
		return (TargetDataLine) AudioSystem.getLine(info);
	}
	
	/**
	 * Starts the recording process upon receiving a target data line.  Should be an infinite
	 * loop until told to stop.  Returns the recorded data for use elsewhere.
	 * @param line
	 * @return
	 * @throws LineUnavailableException
	 * @throws IOException
	 */
	public static byte[] startRecording(TargetDataLine line) throws LineUnavailableException, IOException{
		// This call blocks until stopRecording clears the flag, so stopRecording has to come from
		// another thread. The read in progress completes before the loop sees the change.
		recording = true;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int frameSize = line.getFormat().getFrameSize();
		// Buffer size is divided by 8 and then multiplied by frame size. With an 8192-byte buffer
		// and 4-byte frames this is 1024, giving a 4096-byte chunk.
		int bufferLengthInFrames = line.getBufferSize() / 8;
		int bufferLengthInBytes = bufferLengthInFrames * frameSize;
		byte[] data = new byte[bufferLengthInBytes];
		int numBytesRead;
		line.open();
		line.start();
		while (recording){
			numBytesRead = line.read(data, 0, bufferLengthInBytes);
			baos.write(data, 0, numBytesRead);
			// Publishes a fresh copy of everything read so far, so another thread can watch the
			// recording grow.
			output = baos.toByteArray();
		}
		line.stop();
		line.close();
		baos.flush();
		baos.close();
		output = null;
		// Closing a ByteArrayOutputStream has no effect, so this still returns every recorded byte
		// even though output was just cleared.
		return baos.toByteArray();
	}
	
	/**
	 * Stops the current recording.
	 */
	public static void stopRecording(){
		recording = false;
	}
	
	/**
	 * Starts the playback process, reading information from the input stream and writing
	 * it to system's speakers.  Upon completion, a boolean value is returned indicating
	 * the status of the operation.
	 * @param stream
	 * @return
	 * @throws LineUnavailableException
	 * @throws IOException
	 * @throws UnsupportedAudioFileException
	 */
	public static boolean startPlayback(AudioInputStream stream) throws LineUnavailableException, IOException, UnsupportedAudioFileException{
		// Only one playback runs at a time; a second call, or a null stream, returns false.
		if (play || stream == null)
			return false;
		
		play = true;
		SourceDataLine line = getSourceDataLine(stream);
		if (line == null){
			play = false;
			return false;
		}
		// Asks for a 16384-byte buffer. The chunk size below uses the size the line actually
		// granted, e.g. 16384 / 8 * 4-byte frames = 8192 bytes.
		line.open(line.getFormat(), 16384);
		int frameSizeInBytes = line.getFormat().getFrameSize();
		int bufferLengthInFrames = line.getBufferSize() / 8;
		int bufferLengthInBytes = bufferLengthInFrames * frameSizeInBytes;
		byte[] data = new byte[bufferLengthInBytes];
		int numBytesRead = 0; 
		line.start();
		// Ends at end of stream, or when stopPlayback clears play.
		while (play && (numBytesRead = stream.read(data)) != -1){
			int numBytesRemaining = numBytesRead;
			while (numBytesRemaining > 0 && play){	
				// While paused this loop keeps spinning and stops the line each pass, until
				// resumePlayback or stopPlayback clears a flag.
				if (pause){
					line.stop();
					continue;
				}
				// Restarts the line after a pause; start on a running line has no effect.
				line.start();
				numBytesRemaining -= line.write(data, numBytesRead - numBytesRemaining, numBytesRemaining);
			}
		}
		//Finalize play back process
		if (play)
			line.drain();
		// The drain above runs only on a natural end, so stopPlayback cuts sound off without
		// waiting for queued bytes.
		line.stop();
		line.close();
		// Cleared so the next startPlayback call is accepted.
		play = false;
		return true;
	}
	
	/**
	 * Plot panel that utilizes a vector of drawn lines to plot voltage values.
	 *
	 */
	public static class WaveformPanel extends JPanel{
		private static final long serialVersionUID = -7719666073063067151L;
		/**
		 * Holds one line per pixel column as built by createWaveform, so the index equals x;
		 * VertLine relies on this.
		 */
		private Vector<Line2D> lines = null; //Lines that make up the visible plot
		
		public WaveformPanel(){
			super();
			this.setBackground(Color.BLACK);
		}
		
		public WaveformPanel(Vector<Line2D> lines){
			this();
			this.lines = lines;
		}
		
		public void setLines(Vector<Line2D> lines){
			this.lines = lines;
			repaint();
		}
		
		public void paint(Graphics g){
			if (lines == null){ //If we have no shape to draw, paint normally
				super.paint(g);
				return;
			}
			Dimension size = getSize();
			int width = size.width;
			int height = size.height;
			Graphics2D g2 = (Graphics2D) g;
			g2.setBackground(this.getBackground());
			g2.clearRect(0, 0, width, height);
			g2.setColor(Color.WHITE);
			// Starts at 1 because line 0 begins at y 0 (no previous point exists), and drawing it
			// would leave a stroke from the top edge.
			for (int j = 1; j < lines.size(); j++){
				g2.draw(lines.get(j));
			}
		}
		
		/**
		 * Draws a verticle line that traverses the x axis as the voice file plays.
		 * @param length - length in milli seconds of the wave file, used to determine the delay
		 */
		public void VertLine(int length){
			// Draws straight onto the panel's graphics outside paint and blocks the calling thread
			// until the length has passed or stopPlayback clears playLines.
			Graphics2D g = (Graphics2D) this.getGraphics();
			int width = this.getSize().width;
			int height = this.getSize().height;
			playLines = true;
			long start = System.currentTimeMillis();
			long pauseStart = 0;
			long pauseTotal = 0;
			int current = 0;
			int prevX = -1;
			while (playLines){
				// While paused the loop spins without sleeping; only the first paused pass records
				// the start time.
				if (pause){
					if (pauseStart == 0)
						pauseStart = System.currentTimeMillis();
					continue;
				}else if (pauseStart != 0){
					// Paused time is subtracted so the line continues from where it stopped.
					pauseTotal += System.currentTimeMillis() - pauseStart;
					pauseStart = 0;
				}
				current = (int) (System.currentTimeMillis() - start - pauseTotal);
				if (current >= length){
					playLines = false;
					break;
				}
				// For example, width 500, length 4000 ms and 1000 ms elapsed give x = 125.
				int x = width*current/length;
				// Erases the old red line in black, then redraws that column's waveform segment.
				if (prevX > 0){ //Undraw previous line, redraw original shape to correctly show
					g.setColor(Color.BLACK);
					g.drawLine(prevX, 0, prevX, height);
					g.setColor(Color.WHITE);
					g.draw(lines.get(prevX));
				}
				else if (prevX == 0){ //Necessary to clean up first line
					g.setColor(Color.BLACK);
					g.drawLine(prevX, 0, prevX, height);
				}
				g.setColor(Color.RED);
				g.drawLine(x, 0, x, height);
				prevX = x;
				try{
					// Roughly ten position updates per second.
					Thread.sleep(100);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			//Clean up final line from view
			g.setColor(Color.BLACK);
			// prevX is -1 if nothing was drawn, which lies left of the panel.
			g.drawLine(prevX, 0, prevX, height);
			return;
		}
	}
	
	/**
	 * Creates the lines of a waveform plot to be used in the display of waveform recordings
	 * @param stream - waveform audio input stream
	 * @return
	 * @throws IOException
	 */
	public static Vector<Line2D> createWaveform(AudioInputStream stream, Dimension size) throws IOException{
		// Consumes the stream from its current position.
		stream = to16Bit(stream);
		byte[] audioBytes = getAudioBytes(stream);
		Vector<Line2D> lines = new Vector<Line2D>();
		// Scales 16-bit samples into the signed byte range: 16384 * 128 / 32768 = 64.
		int scaleFactor = 128;
		AudioFormat format = stream.getFormat();
		final int FrameWidth = size.width;
		final int FrameHeight = size.height;
		int[] audioData = null;
		// Only 16 and 8 bit samples are decoded; wider ones were converted to 16 bit above. Other
		// sizes leave audioData null, and the returned vector is empty.
		if (format.getSampleSizeInBits() == 16){
			int nlengthInSamples = audioBytes.length / 2;
			audioData = new int[nlengthInSamples];
			if (format.isBigEndian()){
				for (int i = 0; i < nlengthInSamples; i++){
					int MSB = audioBytes[2*i];
					int LSB = audioBytes[2*i+1];
					// MSB keeps its sign while LSB is masked to 0..255, e.g. bytes 0xFF, 0x38 give
					// -256 | 56 = -200.
					audioData[i] = MSB << 8 | (255 & LSB);
				}
			}else{
				for (int i = 0; i < nlengthInSamples; i++){
					int LSB = audioBytes[2*i];
					int MSB = audioBytes[2*i+1];
					audioData[i] = MSB << 8 | (255 & LSB);
				}
			}
		}
		else if (format.getSampleSizeInBits() == 8){
			int nlengthInSamples = audioBytes.length;
			audioData = new int[nlengthInSamples];
			if (format.getEncoding().toString().startsWith("PCM_SIGN")){
				for (int i = 0; i < audioData.length; i++){
					audioData[i] = audioBytes[i];
				}
			}else{
				for (int i = 0; i < audioData.length; i++){
					// Unsigned 200 is read as byte -56, and -56 - 128 = -184. The byte cast when
					// plotting wraps this to 72, which equals 200 - 128.
					audioData[i] = audioBytes[i] - 128;
				}
			}
		}
		
		int totalSamples = audioBytes.length / format.getFrameSize();
		int numSamplesToBeRendered = FrameWidth;
		// Integer frames per column, e.g. 44100 frames over 400 pixels = 110. With fewer frames
		// than pixels this is 0, and every column plots the first sample.
		int samplesPerPixel = totalSamples/numSamplesToBeRendered;
		int yLeft = 0, yRight = 0;
		int x, y;
		for (double xPixel = 0.;xPixel<FrameWidth && audioData!= null;xPixel+=1){
			// Steps over whole frames so only the first channel is plotted. In stereo with 110
			// frames per pixel, column 3 reads index 660.
			int audioDataIndex = (int)(samplesPerPixel*format.getChannels()*xPixel);
			if (format.getSampleSizeInBits() == 8){
				yRight = (byte)audioData[audioDataIndex];
			}else{
				yRight = (byte) (scaleFactor * audioData[audioDataIndex] / (1 << 15));
			}
			x = (int) xPixel;
			// Maps -128..127 onto the panel, top down: with height 256, a value of 0 lands at y
			// 128.
			y = FrameHeight * (128 - yRight)/256;
			// Each segment joins the previous column's y to this one's at the same x.
			lines.add(new Line2D.Double(x, yLeft, x, y));
			yLeft = y;
		}
		
        return lines;
	}


	
	
	/**
	 * Takes in an audio input stream and creates the spectrogram for that waveform,
	 * in the form of magnitudes on the power spectrum over a range of frequencies
	 * for a set time and sample length.
	 * @param stream - wave input data
	 * @return - spectrogram magnitudes
	 * @throws IOException
	 * @throws MWException
	 */
	public static double[][] createSpectrogram(AudioInputStream stream) throws IOException, MWException{
		double[] audioData = null;
		stream = to16Bit(stream);
		AudioFormat format = stream.getFormat();
		byte[] audioBytes = getAudioBytes(stream);
		spectrogram = new Spectrogram_2();
		if (format.getSampleSizeInBits() == 16){
			int nlengthInSamples = audioBytes.length / 2;
			audioData = new double[nlengthInSamples];
			if (format.isBigEndian()){
				for (int i = 0; i < nlengthInSamples; i++){
					int MSB = audioBytes[2*i];
					int LSB = audioBytes[2*i+1];
					audioData[i] = MSB << 8 | (255 & LSB);
					// Scales to -1..1: -32768 becomes -1.0.
					audioData[i] /= (1 << 15);
				}
			}else{
				for (int i = 0; i < nlengthInSamples; i++){
					int LSB = audioBytes[2*i];
					int MSB = audioBytes[2*i+1];
					audioData[i] = MSB << 8 | (255 & LSB);
					audioData[i] /= (1 << 15);
				}
			}
		}
		else if (format.getSampleSizeInBits() == 8){
			int nlengthInSamples = audioBytes.length;
			audioData = new double[nlengthInSamples];
			if (format.getEncoding().toString().startsWith("PCM_SIGN")){
				for (int i = 0; i < audioData.length; i++){
					audioData[i] = audioBytes[i];
					audioData[i] /= (1 << 7);
				}
			}else{
				for (int i = 0; i < audioData.length; i++){
					audioData[i] = audioBytes[i];
					// Converts unsigned to signed. Byte -56 (unsigned 200) becomes 72, which
					// scales to 0.5625.
					audioData[i] = audioData[i] < 0 ? audioData[i] + 128 : audioData[i] - 128;
					audioData[i] /= (1 << 7);
				}
			}
		}
		// An N by 1 column vector of samples.
		MWNumericArray sampleArray = MWNumericArray.newInstance(new int[]{audioData.length, 1}, 
													   MWClassID.DOUBLE, 
													   MWComplexity.REAL);
		sampleArray.setData(audioData);
		Float samplingRate = stream.getFormat().getSampleRate();
		// Requests one output; only ret[0] is used.
		Object[] ret = spectrogram.specgramN(1, new Object[]{sampleArray, samplingRate});
		MWNumericArray array = (MWNumericArray) ret[0];
		double[][] valList = (double[][]) array.toDoubleArray();
		double[][] valListFlipped = new double[valList[0].length][valList.length];
		
		//Transpose and flip the 2D spectrogram data so that frequency
		//is on the Y axis and time on the X axis.
		for (int i = 0; i < valList.length; i++)
			for (int j = 0; j < valList[0].length; j++){
				// Rows become columns in reverse order. A 129 by 50 input gives 50 by 129, with
				// valList[0][j] landing at [j][128].
				valListFlipped[j][valList.length-1-i] = valList[i][j];
			}

		return valListFlipped;
	}
	
	/**
	 * Expects a non-empty rectangular array whose first index is x and second is y.
	 */
	public static BufferedImage getSpectrogramImage(double[][] specgram){
		//Find max and min values
		double maxValue = Double.MIN_VALUE;
		double minValue = Double.MAX_VALUE;
		for (int x = 0; x < specgram.length; x++){
			for (int y = 0; y < specgram[0].length; y++){
				maxValue = Math.max(maxValue, specgram[x][y]);
				minValue = Math.min(minValue, specgram[x][y]);
			}
		}
		double[][] newAudioData = new double[specgram.length][specgram[0].length];
		int newScaleFactor = 1000;
		BufferedImage bufferedImage = new BufferedImage(newAudioData.length, newAudioData[0].length, BufferedImage.TYPE_BYTE_INDEXED);
		// getData returns a copy of the raster, so the setData below is what writes the pixels
		// back.
		WritableRaster wr = (WritableRaster) bufferedImage.getData();
		for (int x = 0; x < specgram.length; x++){
			for (int y = 0; y < specgram[0].length; y++){
				// Values are multiplied by 1000 and capped at 255, the largest palette index, before
				// being stored, e.g. 0.05 becomes 50.
				newAudioData[x][y] = Math.min(specgram[x][y]*newScaleFactor, 255);
				wr.setPixel(x, y, new double[]{newAudioData[x][y]});
			}
		}
		bufferedImage.setData(wr);
		BufferedImage grayImage = new BufferedImage(newAudioData.length, newAudioData[0].length, BufferedImage.TYPE_BYTE_GRAY);
		ColorConvertOp colorConvert = new ColorConvertOp(bufferedImage.getColorModel().getColorSpace(), grayImage.getColorModel().getColorSpace(), null);

		// Converts the indexed image to grayscale through the two color spaces.
		colorConvert.filter(bufferedImage, grayImage);
		
		// Inverts gray levels, so 0 becomes 255 and 200 becomes 55.
		RescaleOp op = new RescaleOp(-1f, 255f, null);
		grayImage = op.filter(grayImage, null);
		return grayImage;
	}
	
	/**
	 * Converts samples wider than 16 bits to 16-bit signed, the widest size that the plots decode.
	 */
	private static AudioInputStream to16Bit(AudioInputStream stream){
		AudioFormat format = stream.getFormat();
		if (format.getSampleSizeInBits() <= 16)
			return stream;
		return AudioSystem.getAudioInputStream(new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, format.isBigEndian()), stream);
	}
	
	public static AudioInputStream load(String filename) 
			throws UnsupportedAudioFileException, IOException{
		return AudioSystem.getAudioInputStream(new File(filename));
	}
	
	/**
	 * Saves the byte data as a .wav file using the audio input stream associated with the bytes
	 * @param duplicate - Audio input stream of the byte data
	 * @param filename - String filename for savign that stream
	 * @throws IOException
	 */
	public static void saveToWave(AudioInputStream duplicate, String filename) throws IOException{
		AudioSystem.write(duplicate, AudioFileFormat.Type.WAVE, new File(filename));
	}
	
	/**
	 * Pauses playback if audio is currently playing.
	 */
	public static void pausePlayback(){
		// Pause is only set while playing.
		if (play){
			pause = true;
		}
	}
	
	/**
	 * Resumes playback if it is currently paused.
	 */
	public static void resumePlayback(){
		if (pause){
			pause = false;
			return;
		}
	}
	
	/**
	 * Stop playback of the current file that is playing
	 */
	public static void stopPlayback(){
		// Also ends the VertLine loop and releases a paused playback loop.
		play = false;
		playLines = false;
		pause = false;
	}
	
	public static boolean isRecording(){
		return recording;
	}
	
	/**
	 * Returns whether or not the current audio manager is playing audio
	 * @return - True if it is playing, false otherwise
	 */
	public static boolean isPlaying(){
		return play;
	}
	
	/**
	 * Whether or not the current audio manager is paused.
	 * @return
	 */
	public static boolean isPaused(){
		return pause;
	}


	
}
