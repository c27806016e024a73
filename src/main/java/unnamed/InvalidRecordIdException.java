/*
 * Record store exception thrown, among other places, when an enumeration runs past its last id.
 */
package unnamed;

public class InvalidRecordIdException extends RecordStoreException
{
    public InvalidRecordIdException()
    {
    }

    public InvalidRecordIdException(String message)
    {
    }

}
