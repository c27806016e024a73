package unnamed;

/**
 * A control a player hands out by type name, such as VolumeControl.
 */
public interface Control
{
}
