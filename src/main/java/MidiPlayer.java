/*
 * Plays a MIDI resource from the class path through the MIDP media API. play releases the previous
 * player and stream, creates a new player, then realizes, prefetches and starts it with the
 * requested loop count.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
	public InputStream stream = null;
	public Player player = null;
	public String mimeType = "audio/midi";
	
	private void open(final String resourceName) {
		try {
			this.stream = this.getClass().getResourceAsStream(resourceName);
			this.player = Manager.createPlayer(this.stream, this.mimeType);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each step has its own catch, so a null or already-closed player still lets the stream close.
	 */
	public final void close() {
		try {
			this.player.stop();
		}
		catch (Exception ex) {}
		try {
			this.player.close();
		}
		catch (Exception ex) {}
		try {
			this.stream.close();
		}
		catch (Exception ex) {}
	}
	
	public final void play(final String resourceName, final int repeat) {
		this.close();
		this.open(resourceName);
		try {
			this.player.realize();
			this.player.prefetch();
			this.player.setLoopCount(repeat);
			this.player.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
