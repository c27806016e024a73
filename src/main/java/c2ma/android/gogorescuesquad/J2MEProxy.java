/*
 * Gives this package its own named subclass of the shared J2ME proxy, adding nothing.
 */
package c2ma.android.gogorescuesquad;

public class J2MEProxy extends j2me.android.J2MEProxy {

}
