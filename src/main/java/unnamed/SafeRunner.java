/*
 * Runs the host's pendingTask as read at run time, printing any exception instead of passing it
 * on.
 */
package unnamed;

class SafeRunner implements Runnable
{
    final DisplayController host;

    SafeRunner(DisplayController host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        try
        {
            host.pendingTask.run();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
