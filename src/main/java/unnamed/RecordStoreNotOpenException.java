/*
 * A RecordStoreException subtype, so callers may catch it alone or with the rest.
 */
package unnamed;

public class RecordStoreNotOpenException extends RecordStoreException
{
    public RecordStoreNotOpenException()
    {
    }
}
