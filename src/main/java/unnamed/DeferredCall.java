/*
 * Passes its stored cursor position and enabled flag to DebugLog.setCursor when run.
 */
package unnamed;

public class DeferredCall implements Runnable
{
    int x;
    int y;
    boolean enabled;

    @Override
    public void run()
    {
        DebugLog.setCursor(x, y, enabled);
    }
}
