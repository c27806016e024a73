/*
 * Checked media error, thrown by SoundPlayer for an unsupported MIME type.
 */
package unnamed;

public class MediaException extends Exception
{
    public MediaException()
    {
        super();
    }

    public MediaException(String message)
    {
    }
}
