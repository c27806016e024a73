/*
 * Applies a 0 to 100 volume level to a SoundPlayer as a fraction of 1.
 */
package unnamed;

public class VolumeControlImpl implements VolumeControl
{
    /**
     * Keeps the requested value unclamped; setLevel returns the clamped one.
     */
    private int level;
    private SoundPlayer player;


    public VolumeControlImpl(SoundPlayer player)
    {
        this.level = 100;
        this.player = player;

    }

    private float toFraction(int _value)
    {
        return _value / 100F;
    }


    /**
     * Out-of-range levels are clamped: 150 sets 1.0 and returns 100, -5 sets 0, and 40 sets 0.4.
     * Errors from the player are ignored.
     */
    @Override
    public int setLevel(int _value)
    {
        int value = 100;

        level = _value;
        if (_value > 100)
        {
            value = 100;
        }
        else if (_value <= 0)
        {
            value = 0;
        }
        else
        {
             value = _value;
        }

        float vol = toFraction(value);
        try {
        	player.setVolume(vol);
        }
        catch (Exception e) {
        }
        return value;
    }


}
