/*
 * Callback for receiving a named event and its payload from a Player.
 */
package unnamed;

public interface EventListener {
	public void onEvent(Player sender, String eventName, Object e);
}
