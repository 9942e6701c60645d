/*
 * Holds a group of channels shown together, one Wave per channel, where a channel without samples
 * stands for an empty slot. Channels are loaded in one of three ways: one file or internal wave
 * per channel, one channel per sibling directory that holds a file of the same name, or one
 * interleaved file split into read-only per-channel copies. Every loader sets numChannel, wave and
 * channelName together, and every other method loops over numChannel and skips channels without
 * samples. The other methods attach label files and transcriptions, report ranges, play channels,
 * equalise lengths, average channels and apply the calculator operations.
 */
package fbview;

import grammar.Mlf;
import grammar.MlfEntry;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import utils.Vis;

/**
 * Die gemeinsam angezeigten Kanaele, je Kanal eine Wave
 * (ein leerer Kanal ist eine Wave ohne Samples)
 */
public class MultiWaveObject {

	// Operationen des Calculators, Bedeutung siehe ToolTipText
	static String[] calcModesText = { "add", "sub", "mul", "sadd", "smul", "abs", "clip" };

	String name;
	String fileName;
	/**
	 * Loop bound for every method here; each loader sets it to the length of the new wave array.
	 */
	int numChannel = 0;
	Wave[] wave = new Wave[0];
	/**
	 * Stays null until setChannelNames or readMultiWave runs, and readWaveMultiFiles(String[],
	 * Vector) reads one entry per file, so names must be set first with at least as many entries.
	 */
	String[] channelName = null;
	/**
	 * Passed to each Wave that is created here from a file.
	 */
	float sampleRate = 16000; // fuer raw-Dateien, von SpdcShow (-f) gesetzt

	public MultiWaveObject(String name, String fileName) {
		this.name = name;
		this.fileName = fileName;
	}

	void setChannelNames(String[] names) {
		channelName = names;
	}

	/**
	 * Linear search that returns the first match or -1; every entry up to numChannel must be
	 * non-null because equals is called on it.
	 */
	int getChannelIndex(String name) {
		for (int i = 0; i < numChannel; i++) {
			if (channelName[i].equals(name)) return i;
		}
		return -1;
	}

	/**
	 * Ein Kanal je Eintrag: "#n" interne Wave n, "LEER" leerer Kanal, sonst Datei
	 */
	void readWaveMultiFiles(String[] files, Vector internalWaves) throws IOException {
		numChannel = files.length;
		wave = new Wave[numChannel];
		for (int i = 0; i < numChannel; i++) {
			if (files[i].startsWith("#")) {
				// "#3" takes element 3 of internalWaves, the same object that is in the list, not
				// a new Wave.
				wave[i] = (Wave) internalWaves.get(Integer.parseInt(files[i].substring(1)));
			} else {
				wave[i] = new Wave(sampleRate);
				wave[i].setFileName(files[i]);
				// For the empty-channel name the Wave only gets a file name and nothing is read.
				if (!files[i].equals(SpdcShow.emptyWaveName)) {
					wave[i].setName(files[i]);
					wave[i].read(files[i]);
				}
			}
			wave[i].channelName = channelName[i];
		}
	}

	/**
	 * multi directory mode: je ein Kanal fuer jedes Nachbarverzeichnis,
	 * das eine Datei gleichen Namens enthaelt
	 */
	void readWaveMultiFiles(String file) throws IOException {
		// The path is made absolute so that two getParentFile calls reach the grandparent, e.g.
		// /data/a/x.wav lists /data and then tests /data/b/x.wav, /data/c/x.wav and so on.
		File f = new File(file).getAbsoluteFile();
		File[] dirs = f.getParentFile().getParentFile().listFiles();
		// Sorting makes the channel order follow the directory paths instead of the order
		// listFiles returns.
		Arrays.sort(dirs);
		Vector<String> files = new Vector<String>();
		Vector<String> names = new Vector<String>();
		for (File d : dirs) {
			File s = new File(d, f.getName());
			if (s.isFile()) {
				files.add(s.getPath());
				names.add(d.getName());
			}
		}
		// Names go in before the call, since that call copies channelName[i] into each wave.
		setChannelNames(names.toArray(new String[0]));
		readWaveMultiFiles(files.toArray(new String[0]), null);
	}

	/**
	 * Eine Datei mit allen Kanaelen, abgespaltene Kanaele sind read only
	 */
	void readMultiWave(String file) throws IOException {
		fileName = file;
		Wave w;
		if (file.startsWith("#")) {
			w = (Wave) SpdcShow.internalWaves.get(Integer.parseInt(file.substring(1)));
		} else {
			w = new Wave(sampleRate);
			w.setName(file);
			w.read(file);
		}
		// A wave without audioFormat is taken as one channel.
		numChannel = (w.audioFormat == null) ? 1 : w.audioFormat.getChannels();
		wave = new Wave[numChannel];
		channelName = new String[numChannel];
		for (int c = 0; c < numChannel; c++) {
			channelName[c] = "CH" + c;
			if (numChannel == 1) {
				wave[c] = w;
			} else {
				// De-interleaves the samples: with 2 channels and 10 samples each channel gets 5,
				// and channel 1 takes indices 1, 3, 5, 7, 9; integer division drops a trailing
				// partial frame.
				short[] s = new short[w.getLength() / numChannel];
				for (int j = 0; j < s.length; j++) s[j] = w.samples[j * numChannel + c];
				wave[c] = new Wave(s);
				wave[c].sampleRate = w.sampleRate;
				wave[c].fileName = file;
				wave[c].waveInfo = w.waveInfo;
				// Split channels share the source's file name and waveInfo and are marked
				// read-only.
				wave[c].setReadOnly();
			}
			wave[c].channelName = channelName[c];
		}
	}

	/**
	 * SAM-Labeldatei: letzter Buchstabe der Extension durch O ersetzt
	 */
	String guessLabelFile() {
		// Replaces the last character of the whole name, e.g. "x.ABC" gives "x.ABO"; fileName must
		// be non-empty, and null is returned if no such file exists.
		String labelFile = fileName.substring(0, fileName.length() - 1) + "O";
		if (new File(labelFile).exists()) return labelFile;
		return null;
	}

	void readSpdcLabelFile(String labelFile) {
		// Every channel reads the same label file.
		for (int i = 0; i < numChannel; i++) wave[i].readSamLabelFile(labelFile);
	}

	void setTranscriptions(Mlf mlf) {
		for (int i = 0; i < numChannel; i++) {
			// Lookup uses each channel's own file name; the entry is set even when it is null, but
			// the transcription only changes when an entry is found.
			if (!wave[i].hasSamples()) continue;
			MlfEntry me = mlf.getEntry(wave[i].fileName);
			wave[i].setMlfEntry(me);
			if (me != null) wave[i].transcription = me.text();
		}
	}

	String infoText() {
		String files = "";
		int length = 0;
		float rate = sampleRate;
		for (int i = 0; i < numChannel; i++) {
			// A name is written only when it differs from the previous channel's, so channels
			// split from one file list it once.
			if (i == 0 || !wave[i].fileName.equals(wave[i - 1].fileName)) files += wave[i].fileName + " ";
			if (wave[i].hasSamples()) {
				length = Math.max(length, wave[i].getLength());
				// Length is the maximum over non-empty channels, while the rate comes from the
				// last non-empty channel.
				rate = wave[i].getSampleRate();
			}
		}
		return files + " channels: " + numChannel + "  rate: " + rate + "  length: " + length;
	}

	short getGlobalMax() {
		short max = 0;
		// The first flag lets the first non-empty channel set the start value, so all-negative
		// signals are not capped at 0; with no samples anywhere the result is 0.
		boolean first = true;
		for (int i = 0; i < numChannel; i++) {
			if (!wave[i].hasSamples()) continue;
			short m = Vis.vmax(wave[i].samples);
			if (first || m > max) max = m;
			first = false;
		}
		return max;
	}

	short getGlobalMin() {
		short min = 0;
		// Same scheme as getGlobalMax; the result is 0 when no channel has samples.
		boolean first = true;
		for (int i = 0; i < numChannel; i++) {
			if (!wave[i].hasSamples()) continue;
			short m = Vis.vmin(wave[i].samples);
			if (first || m < min) min = m;
			first = false;
		}
		return min;
	}

	short[] getSignal(int ch) {
		return wave[ch].getSignal();
	}

	Wave getWave(int ch) {
		return wave[ch];
	}

	void playChannel(int ch) {
		if (wave[ch].hasSamples()) wave[ch].play(0, wave[ch].getLength());
	}

	void playChannel(int ch, int start, int end) {
		if (!wave[ch].hasSamples()) return;
		// Start is raised to 0 and end is cut to the channel length; the order of start and end is
		// not checked.
		wave[ch].play(Math.max(start, 0), Math.min(end, wave[ch].getLength()));
	}

	/** Nullen anhaengen bis alle Kanaele gleich lang sind */
	void extendToEqualLength() {
		int max = 0;
		for (int i = 0; i < numChannel; i++) {
			if (wave[i].hasSamples()) max = Math.max(max, wave[i].getLength());
		}
		for (int i = 0; i < numChannel; i++) {
			// Pads shorter non-empty channels with zeros up to the longest one.
			if (wave[i].hasSamples() && wave[i].getLength() < max) wave[i].addZeros(max - wave[i].getLength());
		}
	}

	/** Samples am Ende abschneiden bis alle Kanaele gleich lang sind */
	void shrinkToEqualLength() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < numChannel; i++) {
			if (wave[i].hasSamples()) min = Math.min(min, wave[i].getLength());
		}
		for (int i = 0; i < numChannel; i++) {
			// Keeps the first min samples of longer channels; if no channel has samples, min stays
			// Integer.MAX_VALUE and nothing is changed.
			if (wave[i].hasSamples() && wave[i].getLength() > min) wave[i].keep(0, min);
		}
	}

	/** (s1+...+sn)/n der ausgewaehlten Kanaele */
	Wave buildSum(boolean[] selected) {
		int n = 0;
		for (int i = 0; i < numChannel; i++) {
			// n counts the selected non-empty channels, and each one is scaled by 1/n before it is
			// added, e.g. three channels each get a factor of 1/3 so the sum is their mean.
			if (selected[i] && wave[i].hasSamples()) n++;
		}
		Wave sum = null;
		for (int i = 0; i < numChannel; i++) {
			if (!selected[i] || !wave[i].hasSamples()) continue;
			Wave w = new Wave(wave[i].getSignal());
			w.sampleRate = wave[i].getSampleRate();
			w.smult(1.0f / n);
			// The first chosen channel becomes the sum and sets its sample rate; the result is
			// null when no selected channel has samples.
			if (sum == null) sum = w;
			else sum.add(w.getSignal());
		}
		return sum;
	}

	/** Kanal out = in1 op in2 bzw. in1 op Skalar */
	void calculate(String mode, int in1, int in2, int out, double scalarAdd, double scalarMult) {
		// Both inputs are fetched before the output wave is changed, because out may be the same
		// channel as in1 or in2; in2 is read even for scalar modes.
		short[] s1 = wave[in1].getSignal();
		short[] s2 = wave[in2].getSignal();
		Wave w = wave[out];
		w.move(s1);
		w.sampleRate = wave[in1].getSampleRate();
		// The output starts from in1's signal; clip uses scalarAdd as its limit, and an unknown
		// mode leaves a copy of in1.
		if (mode.equals("add")) w.add(s2);
		else if (mode.equals("sub")) w.sub(s2);
		else if (mode.equals("mul")) w.mult(s2);
		else if (mode.equals("sadd")) w.sadd(scalarAdd);
		else if (mode.equals("smul")) w.smult(scalarMult);
		else if (mode.equals("abs")) w.abs();
		else if (mode.equals("clip")) w.clip(scalarAdd);
	}

	/**
	 * Mirrors calculate as text, e.g. "sub" with 0, 1, 2 gives "ch2 = ch0 - ch1"; an unknown mode
	 * gives "chOut = chIn1".
	 */
	String calculateText(String mode, int in1, int in2, int out, double scalarAdd, double scalarMult) {
		String a = "ch" + in1;
		String b = "ch" + in2;
		String t = a;
		if (mode.equals("add")) t = a + " + " + b;
		else if (mode.equals("sub")) t = a + " - " + b;
		else if (mode.equals("mul")) t = a + " * " + b;
		else if (mode.equals("sadd")) t = a + " + " + scalarAdd;
		else if (mode.equals("smul")) t = a + " * " + scalarMult;
		else if (mode.equals("abs")) t = "|" + a + "|";
		else if (mode.equals("clip")) t = "clip(" + a + ", " + scalarAdd + ")";
		return "ch" + out + " = " + t;
	}

	/** Datei, in die der Kanal beim naechsten Speichern geschrieben wird */
	void setWaveFileName(int ch, String file) {
		// An index outside 0..numChannel-1 is ignored without notice.
		if (ch >= 0 && ch < numChannel) wave[ch].setFileName(file);
	}
}
