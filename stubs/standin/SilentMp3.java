package standin;

import java.io.File;
import java.io.FileOutputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Stand-in audio for the stand-in web server, the tests and the start command: an MP3 file of
 * silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 1152 samples each), tagged with
 * jaudiotagger. Nothing is fetched.
 */
public final class SilentMp3 {

	private static final int FRAME_BYTES = 417;
	private static final double FRAME_SECONDS = 1152 / 44100.0;

	private SilentMp3() {
	}

	/** Writes dir/name (name ends in .mp3) lasting about the given seconds; a null tag is left out. */
	public static File write(File dir, String name, String title, String artist, String album, int seconds)
			throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		byte[] frame = new byte[FRAME_BYTES];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0xC4;
		FileOutputStream out = new FileOutputStream(file);
		try {
			for (int i = (int) Math.ceil(seconds / FRAME_SECONDS); i > 0; i--) {
				out.write(frame);
			}
		} finally {
			out.close();
		}
		AudioFile audio = AudioFileIO.read(file);
		Tag tag = audio.getTagOrCreateAndSetDefault();
		set(tag, FieldKey.TITLE, title);
		set(tag, FieldKey.ARTIST, artist);
		set(tag, FieldKey.ALBUM, album);
		audio.commit();
		return file;
	}

	private static void set(Tag tag, FieldKey key, String value) throws Exception {
		if (value != null) {
			tag.setField(key, value);
		}
	}
}
