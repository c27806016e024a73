package unnamed;

/**
 * Orders records for an enumeration.
 */
public interface RecordComparator
{
}
