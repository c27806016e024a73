package unnamed;

/**
 * Playback lifecycle; load, begin, pause and resume may throw MediaException.
 */
public interface Animated extends ControlProvider {
    public void reset();

    public void setState(int s);

    public void load() throws MediaException;

    public void release();

    public void begin() throws MediaException;

    public void pause() throws MediaException;

    public void resume() throws MediaException;
}
