/*
 * Builds a Swing window that records, loads, saves and plays audio, drawing each clip as a
 * waveform over a spectrogram with time and frequency axes, and in XRMB or MOCHA mode starts the
 * matching MATLAB-built demo alongside playback. The constructor reads the help and about texts,
 * opens a capture line and calls init, which wires every control to actionPerformed and lays out
 * the frame. actionPerformed dispatches on the event source and pushes recording, playback and
 * demo runs onto new threads. Those threads share the fields data, file, format, state and the
 * demo and movie names. Play reads back the recorded bytes when file is null and re-opens the file
 * otherwise.
 */
import MOCHA.MOCHA_2;

import Spectrogram.Spectrogram_2;

import XRMB.XRMB_2;

import com.mathworks.toolbox.javabuilder.MWException;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class AudioGUI implements ActionListener {
	public JFrame frame;
	public JPanel panel;
	public ImagePanel specPanel;
	public JPanel bigPanel;
	public AudioManager.WaveformPanel wavPane;
	public JButton record;
	public JButton play;
	public JButton pause;
	public JButton load;
	public JButton save;
	
	public JMenuBar menubar;
	public JMenu menu_file;
	public JMenu menu_about;
	public JMenu menu_help;	
	public JMenuItem mt_about;
	public JMenuItem mt_help;
	public JMenuItem mt_quit;
	
	public JCheckBox checkSave;
	
	public JComboBox combo;
	public JComboBox choiceCombo;
	public TickMarkPanel	tickMarkPanel;
	/**
	 * Holds one of _RECORD_, _XRMB_ or _MOCHA_.
	 */
	public int state;
	public boolean canceled = false;
	
	/**
	 * Written by the recording thread and read by the waveform thread. It is volatile so the
	 * polling loop sees the change without locking.
	 */
	private volatile boolean recording = false;
	
		
	public static final int _RECORD_ = 0;
	public static final int _XRMB_ = 1;
	public static final int _MOCHA_ = 2;
	
	StringBuffer stringbuff_help;
	StringBuffer stringbuff_about;
	
	AudioInputStream audioInputStream;
	AudioInputStream loadInputStream;
	Spectrogram_2 spectrogram = null;
	XRMB_2 xrmb = null;
	MOCHA_2 mocha = null;
	/**
	 * Path of the clip to play. Loading a file or picking a demo sets it, and stopping a recording
	 * resets it to null so Play uses the recorded bytes.
	 */
	String file;
	String demoFile;
	String pha;
	String pal;
	String movie;
	TargetDataLine line;
	/**
	 * Recorded bytes in the capture format. After loadFile it holds a one-byte array, whose only
	 * role is to make the non-null check in Play pass.
	 */
	byte[] data;
	AudioFormat format;
	
	/**
	 * Help and about texts are read from paths relative to the working directory. A missing file
	 * only leaves its dialog empty. The capture line is opened before init so it is ready before
	 * any Record click.
	 */
	public AudioGUI() {
		
		frame = new JFrame("XRMB/MOCHA Demo");
		panel = new JPanel();
		specPanel = new ImagePanel();
		bigPanel  = new JPanel();
		wavPane   = new AudioManager.WaveformPanel();
		
		load	  = new JButton ("Load");
		save = new JButton("Save");
		record    = new JButton ("Record");
		play      = new JButton ("Play");
		pause     = new JButton ("Pause");
		
		menubar = new JMenuBar();
		menu_file = new JMenu("File");
		menu_about = new JMenu("About");
		menu_help = new JMenu("Help");
		
		mt_help = new JMenuItem("Help");
		mt_about = new JMenuItem("About");
		mt_quit = new JMenuItem("Quit");
		
		
		checkSave = new JCheckBox("Save");
		checkSave.setVisible(false);
		
		tickMarkPanel = new TickMarkPanel(0, 2.5f, 0, 8, 6, 5);
		tickMarkPanel.setXLabel("Time (secs)");
		tickMarkPanel.setYLabel("Frequency (kHz)");
		
		combo = new JComboBox();
		combo.setPreferredSize(new Dimension(100,10));
		choiceCombo = new JComboBox();
		choiceCombo.setPreferredSize(new Dimension(100,10));
		choiceCombo.setVisible(false);
		
		state = _RECORD_;
		
		stringbuff_help = new StringBuffer();
		stringbuff_about = new StringBuffer();
		String text = null;
		
		BufferedReader buff = null;
		
		movie = "default.mov";

		
		//load help
		try {
			buff = new BufferedReader(new FileReader("txt/Help"));
			while ((text = buff.readLine()) != null)
				stringbuff_help.append(text).append(System.getProperty("line.separator"));
			buff.close();
		}
		catch (Exception e) {
			// a missing file leaves the help text empty
		}
		
		//load about
		try {
			buff = new BufferedReader(new FileReader("txt/About"));
			while ((text = buff.readLine()) != null)
				stringbuff_about.append(text).append(System.getProperty("line.separator"));
			buff.close();
		}
		catch (Exception e) {
			// a missing file leaves the about text empty
		}
		
		// import spectrogram
		try {
			spectrogram = new Spectrogram_2();
		}
		catch (MWException e) {
	            e.printStackTrace();
		}

		// 44100 Hz, 8-bit, mono, signed, big-endian, so one frame is one byte: a 2.5 second
		// recording is 110250 bytes.
		format = new AudioFormat(44100f,8,1,true,true);
		System.out.println(format);
		try {
			// If the line is unavailable, line stays null and the trace is printed. Recording then
			// passes that null to startRecording.
			line = AudioManager.getTargetDataLine(format);
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
		
		init();
	}

	/**
	 * Every button, menu item, both combos and the checkbox report to this one listener, which
	 * tells them apart by source.
	 */
	public void init(){
		record.addActionListener(this);
		play.addActionListener(this);
		pause.addActionListener(this);
		load.addActionListener(this);
		save.addActionListener(this);
		
		mt_quit.addActionListener(this);
		mt_help.addActionListener(this);
		mt_about.addActionListener(this);
	
		menu_file.add(mt_quit);
		menubar.add(menu_file);
		
		menu_help.add(mt_help);
		menubar.add(menu_help);
		
		menu_about.add(mt_about);
		menubar.add(menu_about);
		frame.setJMenuBar(menubar);
		
		combo.addItem("Record");
		combo.addItem("XRMB");
		combo.addItem("MOCHA");
		combo.addActionListener(this);
		
		choiceCombo.addItem("Load");
		choiceCombo.addItem("Demo 1");
		choiceCombo.addActionListener(this);
		
		checkSave.addActionListener(this);
		
		// With a nonzero row count GridLayout ignores the column count, so all eight controls
		// share a single row.
		panel.setLayout(new GridLayout(1, 3));
		panel.add(combo);
		panel.add(choiceCombo);
		panel.add(checkSave);
		panel.add(load);
		panel.add(save);
		panel.add(record);
		panel.add(play);
		panel.add(pause);
		
		bigPanel.setLayout(new BoxLayout(bigPanel, BoxLayout.Y_AXIS));
		wavPane.setPreferredSize(new Dimension(10, 100));
		specPanel.setPreferredSize(new Dimension(10,100));
		tickMarkPanel.setPreferredSize(new Dimension(20,200));
		bigPanel.add(panel);
		bigPanel.add(wavPane);
		tickMarkPanel.add(specPanel);
		bigPanel.add(tickMarkPanel);
		
		frame.add(bigPanel);
		frame.pack();
		frame.setVisible(true);
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
	}
	
	/**
	 * Button labels carry the toggle state. Record and Play switch to Stop while active, and Pause
	 * switches to Resume, so each branch checks the current text to decide what a click means.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == record) {
			if (record.getText().equals("Record")) {
				// This flag keeps the live-waveform thread polling. It is cleared once startRecording
				// returns, which happens when Stop calls stopRecording, or fails.
				recording = true;
				//startRecording
				Thread recordThread = new Thread() {
					public void run() {
						try {
							// Blocks until stopRecording is called from the Stop branch and then
							// returns the captured bytes. The axes and images are updated only
							// after it returns.
							data = AudioManager.startRecording(line);
						} catch (LineUnavailableException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							recording = false;
						}
						audioInputStream = AudioManager.getAudioInputStream(data, format);
						try {
							// Frame count divided by frame rate, for example 132300 frames at
							// 44100 fps gives 3.0 seconds.
							float lengthInSeconds = audioInputStream.getFrameLength() / audioInputStream.getFormat().getFrameRate();
							tickMarkPanel.xHigh = lengthInSeconds;
							// Two ticks per second plus one: 3.0 s gives 7 ticks, and 12 s would
							// give 25, which the check below caps at 20.
							tickMarkPanel.xTicks = (int) ( (lengthInSeconds * 2) + 1);
							if (tickMarkPanel.xTicks > 20){
								tickMarkPanel.xTicks = 20;
							}
							wavPane.setLines(AudioManager.createWaveform(audioInputStream, wavPane.getSize()));
							// createWaveform has read the stream. Rewinding it lets the
							// spectrogram start from the first frame again.
							audioInputStream.reset();
							BufferedImage image = AudioManager.getSpectrogramImage(AudioManager.createSpectrogram(audioInputStream));
							specPanel.setImage(image);
							tickMarkPanel.repaint();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				Thread waveformThread = new Thread() {
					public void run() {
						try {
							while (recording) {
								// Reads AudioManager.output afresh every 50 ms and redraws the
								// partial waveform until the recording thread clears the flag.
								byte[] dataCopy = AudioManager.output;
								if (dataCopy != null) {
									AudioInputStream wavIn = AudioManager.getAudioInputStream(dataCopy, format);
									wavPane.setLines(AudioManager.createWaveform(wavIn, wavPane.getSize()));
								}
								
								Thread.sleep(50);
							}
						} catch (Exception ee) {
							ee.printStackTrace();
						}
					}
				};
				recordThread.start();
				waveformThread.start();
				record.setText("Stop");
				pause.setText("Pause");
			} else {
				// Makes the blocked startRecording call return, which lets the recording thread
				// draw the final waveform and spectrogram.
				AudioManager.stopRecording();
				record.setText("Record");
				file = null;
			}
		}
		else if (e.getSource() == play) {
			// Play starts only when something has been recorded or loaded. Otherwise, and whenever
			// the label reads Stop, the else branch resets the label and calls stopPlayback.
			if (play.getText().equals("Play") && data != null) {
				//startPlayback 
				play.setText("Stop");
				Thread playThread = new Thread() {
					public void run() {
						try {
							// A null file means the clip exists only as recorded bytes. A loaded
							// or demo clip is re-opened from disk, so each playback gets a fresh
							// stream.
							if (file == null) {
								audioInputStream = AudioManager.getAudioInputStream(data, format);
								AudioManager.startPlayback(AudioManager.getAudioInputStream(data, audioInputStream.getFormat()));
							}
							else {
								loadInputStream = AudioManager.load(file);
								
								AudioManager.startPlayback(loadInputStream);
							}
						} catch (LineUnavailableException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (UnsupportedAudioFileException e) {
							e.printStackTrace();
						}
						pause.setText("Pause");
						play.setText("Play");
					}
				};
				// Works out the clip length in milliseconds and passes it to the waveform panel's
				// VertLine, while playback runs on its own thread.
				Thread vert = new Thread() {
					public void run() {
						try {
							int duration;
							if (file == null) {
								audioInputStream = AudioManager.getAudioInputStream(data, format);
								// Multiplying before dividing keeps the milliseconds: 88200 frames
								// at 44100 fps gives 2000.
								duration = (int)(1000 * audioInputStream.getFrameLength() / audioInputStream.getFormat().getFrameRate());
							} else {
								loadInputStream = AudioManager.load(file);
								
								duration = (int)(1000 * loadInputStream.getFrameLength() / loadInputStream.getFormat().getFrameRate());
							}
							wavPane.VertLine(duration);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (UnsupportedAudioFileException e) {
							e.printStackTrace();
						}
						
					}
				};
				
				Thread xrmbThread = new Thread() { //start XRMB
					public void run() {
						try{
							Object[] result = new Object[0];
							// demoFile, pha and pal are the values set by the last Demo 1 pick in
							// XRMB mode. movie and the save flag come from the checkbox.
							Object[] xrmbArgs = new Object[]{demoFile, pha, pal, checkSave.isSelected(), movie};
							xrmb = new XRMB_2();
							xrmb.XRMBdemo(result, xrmbArgs);
						}
						catch (MWException e) {
							e.printStackTrace();
						}
						
						
					}
				};
				
				Thread mochaThread = new Thread() { //start MOCHA
					public void run() {
						try {
							Object[] result = new Object[0];
							Object[] mochaArgs = new Object[] {demoFile, checkSave.isSelected(), movie};
							mocha = new MOCHA_2();
							mocha.MOCHAdemo(result, mochaArgs);
						} catch (MWException e) {
							e.printStackTrace();
						}
					}
				};
				
				playThread.start();
				vert.start();
				
				// The demo thread starts only in XRMB or MOCHA mode, right after the playback and
				// marker threads. In Record mode only audio plays.
				if (state == _XRMB_)
					xrmbThread.start();
				else if (state == _MOCHA_)
					mochaThread.start();
				
			} else {
				// Sets the label first, so the button reads Play even before stopPlayback returns.
				play.setText("Play");
				AudioManager.stopPlayback();
			}
		}
		else if (e.getSource() == pause) {
			if (pause.getText().equals("Pause")) {
				//pause playing
				pause.setText("Resume");
				// The label flips before the call, so the next click on this button takes the
				// resume branch.
				AudioManager.pausePlayback();
			} else {
				pause.setText("Pause");
				AudioManager.resumePlayback();
			}
		}
		else if (e.getSource() == load) {
			File path = new File(System.getProperty("user.dir"));
			JFileChooser fc = new JFileChooser(path);
			
			// Directories stay visible so the user can browse. Files are shown only with an .au,
			// .wav, .aiff or .aif ending, in any letter case.
			fc.setFileFilter(new FileFilter(){
				public boolean accept(File f) {
					if(f.isDirectory()) return true;
			        String fLower = f.getName().toLowerCase();
			        if ( fLower.endsWith(".au")  ||
			             fLower.endsWith(".wav") || 
			             fLower.endsWith(".aiff")|| 
			             fLower.endsWith(".aif") ) 
			        	return true;
			        else return false;
				}
				public String getDescription(){
					return ".au, .wav, .aif";
				}
			});
			
			// Cancelling returns before file is touched, so the clip already loaded stays the one
			// Play uses.
			if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				file = fc.getSelectedFile().getAbsolutePath(); 
			}
			else return;
			
			loadFile(file);
		}
		
		else if (e.getSource() == save) {
			// Without recorded bytes there is nothing to write. A fresh stream is built from data
			// because earlier reads may have used up the old one.
			if (data == null) {
				return;
			}
			audioInputStream = AudioManager.getAudioInputStream(data, format);
			try {
				File path = new File(System.getProperty("user.dir"));
				JFileChooser fc = new JFileChooser(path);
				
				if(fc.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION)
					AudioManager.saveToWave(audioInputStream, fc.getSelectedFile().getAbsolutePath());
			} catch (IOException e1){
				e1.printStackTrace();
			}
		}
		
		else if (e.getSource() == combo) {
			// Record mode shows the load, record and save controls. The two demo modes hide them,
			// show the demo chooser and the movie checkbox, and clear both displays.
			if (combo.getSelectedItem().equals("Record")) {
				state = _RECORD_;
				choiceCombo.setVisible(false);
				checkSave.setVisible(false);
				load.setVisible(true);
				record.setVisible(true);
				save.setVisible(true);
				wavPane.setLines(null);
				wavPane.repaint();
				
				specPanel.setImage(null);
				specPanel.repaint();
			}
			else if (combo.getSelectedItem().equals("XRMB")) {
				state = _XRMB_;
				choiceCombo.setVisible(true);
				// Resetting the chooser to Load fires its listener, which ignores that item, so
				// Demo 1 must be picked again to load the demo for the new mode.
				choiceCombo.setSelectedItem("Load");
				checkSave.setVisible(true);
				load.setVisible(false);
				record.setVisible(false);
				save.setVisible(false);	
				wavPane.setLines(null);
				wavPane.repaint();
				specPanel.setImage(null);
				specPanel.repaint();
			}
			else if (combo.getSelectedItem().equals("MOCHA")) {
				state = _MOCHA_;
				choiceCombo.setVisible(true);
				choiceCombo.setSelectedItem("Load");
				checkSave.setVisible(true);
				load.setVisible(false);
				record.setVisible(false);
				save.setVisible(false);
				wavPane.setLines(null);
				wavPane.repaint();
				specPanel.setImage(null);
				specPanel.repaint();
			}
		}
		else if (e.getSource() == mt_quit){
			SwingUtilities.invokeLater(new Runnable() {
				  public void run() {
				    int reply = JOptionPane.showConfirmDialog(new JFrame(), "Do you really want to quit?", "Quit", JOptionPane.YES_NO_OPTION);
				    if (reply == JOptionPane.YES_OPTION)
				    	System.exit(0);
				  }
			});
		}
		else if (e.getSource() == choiceCombo) {
			// The demo paths are fixed and relative to the working directory. file is the demo
			// base name plus .wav. MOCHA sets no pha or pal because its demo arguments do not use
			// them.
			if (choiceCombo.getSelectedItem().equals("Demo 1")) {
				if (state == _XRMB_) {
					demoFile="dat/jw11_tp105";
					pha="dat/jw11_pha.dat";
					pal="dat/jw11_pal.dat";
					file = demoFile+".wav";
					loadFile(file);
				}
				if (state == _MOCHA_) {
					demoFile="dat/fsew0_001";
					file = demoFile+".wav";
					loadFile(file);
				}
			}
		}
		else if (e.getSource() == checkSave) {
			// The name dialog runs later on the event thread. Unticking restores the default movie
			// name at once.
			if (checkSave.isSelected()) {
				SwingUtilities.invokeLater(new Runnable() {
					  public void run() {
					    String name = JOptionPane.showInputDialog(new JFrame(), "Enter movie name:");
					    // A cancelled dialog returns null and keeps the previous movie name.
					    if (name != null)
					    	movie = name + ".mov";
					  }
				});
			}
			else
				movie = "default.mov";		
		}
		else if (e.getSource() == mt_about) {
			SwingUtilities.invokeLater(new Runnable() {
				  public void run() {
					JOptionPane.showMessageDialog(new JFrame(), stringbuff_about, "About", JOptionPane.INFORMATION_MESSAGE);
				  }
			});
		}
		else if (e.getSource() == mt_help) {
			SwingUtilities.invokeLater(new Runnable() {
				  public void run() {
					JOptionPane.showMessageDialog(new JFrame(), stringbuff_help, "Help", JOptionPane.QUESTION_MESSAGE);
				  }
			});
		}
		
	} //end event
	
	/**
	 * The parameter shadows the file field. Both callers assign the field first, which is what
	 * lets Play find the clip again later.
	 */
	public void loadFile(String file) {
		try {
		
		loadInputStream = AudioManager.load(file);
		data = new byte[1]; //IMPORTANT to fix NullPointerException in play
		wavPane.setLines(AudioManager.createWaveform(loadInputStream, wavPane.getSize()));
		
		// The first stream was used up drawing the waveform, so the file is opened again for the
		// length and the spectrogram rather than rewound.
		loadInputStream = AudioManager.load(file);
		float lengthInSeconds = loadInputStream.getFrameLength() / loadInputStream.getFormat().getFrameRate();
		tickMarkPanel.xHigh = lengthInSeconds;
		tickMarkPanel.xTicks = (int) ( (lengthInSeconds * 2) + 1);
		if (tickMarkPanel.xTicks > 20)
			tickMarkPanel.xTicks = 20;
		BufferedImage image = AudioManager.getSpectrogramImage(AudioManager.createSpectrogram(loadInputStream));
		specPanel.setImage(image);
		tickMarkPanel.repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets the look and feel before any component exists, so every widget the constructor builds
	 * picks it up.
	 */
	public static void main(String[] args) 
	{		
		try 
		{
			// The system look and feel is applied unless it is the Windows one, in which case the
			// default stays. A failure only prints a trace.
			if ( !UIManager.getSystemLookAndFeelClassName().equals(
				"com.sun.java.swing.plaf.windows.WindowsLookAndFeel") )
			{

				UIManager.setLookAndFeel( 
					UIManager.getSystemLookAndFeelClassName() );
			}

		} //end try
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// The constructor itself shows the frame, and the exit-on-close setting ends the program
		// when the window is closed.
		new AudioGUI();
	} //end main
}
