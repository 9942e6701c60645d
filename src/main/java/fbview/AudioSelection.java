/*
 * Wraps an array of 16-bit audio samples so it can be put on an AWT clipboard, either as the raw
 * short[] or as space-separated text. Each constructor builds the audio flavor from the short[]
 * class, stores it in a static field shared by all instances, and puts it at slot 0 of the
 * instance's flavor list. getTransferData then picks its output form by comparing the requested
 * flavor with that static field and with the string flavor. main puts a sample array on a private
 * clipboard and reads it back in both forms.
 */
package fbview;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class AudioSelection implements Transferable, ClipboardOwner {

	public static DataFlavor audioFlavor; 
	/**
	 * Field initializers run before the constructor body, so slot 0 holds whatever audioFlavor was
	 * at that moment; each constructor then replaces it.
	 */
	private DataFlavor[] supportedFlavors = {
			audioFlavor, DataFlavor.stringFlavor
	};
	private short[] wave;
	
	public AudioSelection(short[] samples) {
		wave = samples;
		audioFlavor = new DataFlavor(wave.getClass(),"Audio");
		supportedFlavors[0] = audioFlavor;

	}
	
	public AudioSelection(short[] samples, int from, int to) {
		// Copies the half-open range [from, to), so from=1, to=4 keeps samples 1, 2 and 3.
		wave = new short[to-from];
		for (int i = 0; i < wave.length; i++) {
			wave[i] = samples[i+from];
		}
		audioFlavor = new DataFlavor(wave.getClass(),"Audio");
		supportedFlavors[0] = audioFlavor;
	}

	//---------------------------------------------------------------
	//            Transferable interface implementation
	//---------------------------------------------------------------
	public synchronized DataFlavor[] getTransferDataFlavors() {
		return (supportedFlavors);
	}

	public boolean isDataFlavorSupported(DataFlavor reqFlavor) {
		boolean flag = false;
		for (int i = 0; i < supportedFlavors.length; ++i) {
			if (reqFlavor.equals(supportedFlavors[i])) {
				flag = true;
				break;
			}
		}
		return (flag);
	}

	public synchronized Object getTransferData(DataFlavor parFlavor)
			throws UnsupportedFlavorException {

		// Compares against the static flavor, which is the one made by the most recently
		// constructed instance.
		if (parFlavor.equals(audioFlavor)) {
			return wave;
		}
		else if (parFlavor.equals(DataFlavor.stringFlavor)) {
			// Reserves about five characters per sample as an initial capacity.
			StringBuffer rb = new StringBuffer(wave.length*5);
			for (int i = 0; i < wave.length; i++) {
				// Every sample, including the last, is followed by a space, so {1,2,3} becomes "1
				// 2 3 ".
				rb.append(wave[i]+ " ");				
			}
			return rb.toString();
		}
		throw new UnsupportedFlavorException(audioFlavor);
	}

	public void lostOwnership(Clipboard parClipboard, Transferable parTransferable) {
		System.out.println("Lost ownership");
	} //end lostOwnership

	public static void main(String[] args) throws Exception {
		short[] wave = {1,2,3,4,5};
        AudioSelection sable = new AudioSelection(wave); 
        
        Clipboard clip = new Clipboard("Example2");
        clip.setContents(sable,sable);
        
         Transferable content = clip.getContents(sable);
         try {
        	 // A freshly built flavor for the same array class and name is used here to match the
        	 // stored audio flavor.
        	 short[] s = (short[])content.getTransferData(new DataFlavor(wave.getClass(),"Audio"));
        	 for (int i = 0; i < s.length; i++) {
				System.out.print(s[i] + " ");
			}
        	 System.out.println();
        	 System.out.println(content.getTransferData(DataFlavor.stringFlavor));
         }
         catch(Exception e) {
        	 
         }
    }
	
}
