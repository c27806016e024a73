package unnamed;

/**
 * Groups a player with its looping flag, volume and priority; the player reference cannot change.
 */
class ChannelState
{
    final EventCanvas player;
    boolean looping;
    int volume;
    int priority;

    public ChannelState(EventCanvas player, boolean looping, int volume, int priority)
    {
        this.player = player;
        this.looping = looping;
        this.volume = volume;
        this.priority = priority;
    }
}
