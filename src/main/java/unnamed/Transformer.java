package unnamed;

/**
 * Base of the image transform tables.
 */
public class Transformer {
}
