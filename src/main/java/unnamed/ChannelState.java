package unnamed;

/**
 * A queued key event: its canvas, whether it is a press, the key code and the delay in
 * milliseconds before it is handled.
 */
class ChannelState
{
    final EventCanvas owner;
    boolean pressed;
    int keyCode;
    int delay;

    public ChannelState(EventCanvas owner, boolean pressed, int keyCode, int delay)
    {
        this.owner = owner;
        this.pressed = pressed;
        this.keyCode = keyCode;
        this.delay = delay;
    }
}
