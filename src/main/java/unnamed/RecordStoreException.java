/*
 * Checked failure of the record-store calls, raised without a message.
 */
package unnamed;

public class RecordStoreException extends Exception
{
    public RecordStoreException()
    {
    }
}
