package unnamed;

/**
 * Selects records for an enumeration.
 */
public interface RecordFilter
{
}
