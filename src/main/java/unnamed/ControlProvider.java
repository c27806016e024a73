/*
 * Looks up a control object by a type name string.
 */
package unnamed;

public interface ControlProvider
{
    Control getControl(String type);
}
