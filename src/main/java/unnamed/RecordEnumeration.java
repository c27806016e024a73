/*
 * Steps through record ids: test for more, take the next, then destroy.
 */
package unnamed;

public interface RecordEnumeration
{
    int nextRecordId()
        throws InvalidRecordIdException;

    boolean hasNextElement();

    void destroy();
}
