package unnamed;

import android.util.Log;

/**
 * Enumerates record ids of a RecordStore counting up from 1,
 * bounded by the number of records in the store.
 */
class RecordEnumerator implements RecordEnumeration
{
    final RecordStore store;
    private int nextIndex;
    private int recordCount;
    private RecordFilter filter;
    private RecordComparator comparator;
    private boolean keepUpdated;

    /**
     * reset() reads the count, so the store should be open. If it is not, the count stays 0 and no
     * ids are returned.
     */
    public RecordEnumerator(RecordStore store, RecordFilter filter, RecordComparator comparator, boolean keepUpdated)
    {
        this.store = store;
        nextIndex = 1;
        recordCount = 0;

        Log.v("RecordStore.enumerateRecords()", "init enumeration class");

        this.filter = filter;
        this.comparator = comparator;
        this.keepUpdated = keepUpdated;
        reset();
    }

    /**
     * Returns the recordID of the next record in the enumeration.
     *
     * @return the recordID of the next record in the enumeration
     *
     * @exception InvalidRecordIdException if no next element exists
     */
    @Override
    public int nextRecordId()
        throws InvalidRecordIdException
    {
        Log.v("RecordEnumeration.nextRecordId()", "a");
        // Same bound as hasNextElement, so this does not throw after hasNextElement returned true.
        if (nextIndex > recordCount)
        {
            throw new InvalidRecordIdException();
        }
        
        nextIndex++;
        return nextIndex - 1;
     }

    /**
     * @return <code>true</code> if more elements exist;
     * <code>false</code> otherwise
     */
    @Override
    public boolean hasNextElement()
    {
        Log.v("RecordEnumeration.hasNextElement()", "a");
        return nextIndex <= recordCount;
    }

    /**
     * Only logs, and the enumerator stays usable afterwards.
     */
    @Override
    public void destroy()
    {
        Log.v("RecordEnumeration.destroy()", "a");
    }
    
    /**
     * Restarts at id 1 and re-reads the count. If the store is closed, the previous count is kept.
     */
    public void reset()
    {
        Log.v("RecordEnumeration.reset()", "a");
        try
        {
            recordCount = store.getNumRecords();
        }
        catch (RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        nextIndex = 1;
    }
    
    
    
}
