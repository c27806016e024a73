/*
 * Creates SoundPlayers from a stream with a MIME type or from a resource location; configure
 * accepts channel and frequency settings and does nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class PlayerFactory
{
    public static Player createPlayer(InputStream data, String mimeType) throws IOException, MediaException
    {
        return new SoundPlayer(data, mimeType);
    }


    public static Player createPlayer(String loc, String mimeType) throws IOException
    {
        return new SoundPlayer(loc, mimeType);
    }


    public static void configure(int sampledChannels, int midiChannels, int frequency)
    {
    }
}
