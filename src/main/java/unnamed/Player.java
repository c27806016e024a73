/*
 * Media playback contract that also hands out controls through ControlProvider; only the state
 * changes may fail with a checked exception.
 */
package unnamed;

/**
 * Playback lifecycle; load, begin, pause and start may throw MediaException.
 */
public interface Player extends ControlProvider {
    public void close();

    public void setLoopCount(int count);

    public void load() throws MediaException;

    public void release();

    public void begin() throws MediaException;

    public void pause() throws MediaException;

    public void start() throws MediaException;
}
