package unnamed;

/**
 * VolumeControlImpl clamps to 0..100 and returns the clamped level.
 */
public interface VolumeControl extends Control
{
    /**
     * Sets the volume level, normalized to 100.
     *
     * @param level the volume level, normalized
     * to 100.
     * @return the level actually applied
     */
    public int setLevel(int level);
}
