/*
 * A RecordStoreException subtype carrying no state of its own.
 */
package unnamed;

public class RecordStoreFullException extends RecordStoreException
{
    public RecordStoreFullException()
    {
    }

    public RecordStoreFullException(String message)
    {
    }

}
