package unnamed;

import java.util.Vector;

/**
 * One index entry of RecordCache: a stored blob's name, its chunk count, the record stores that
 * hold the chunks, its size in bytes and when it was written.
 */
public final class CacheEntry
{
	public String name;
	public int recordCount;
	public Vector storeNumbers;
	public int size;
	public long timestamp;

	public CacheEntry(String name,int recordCount,Vector storeNumbers,int size,long timestamp)
	{
		this.name = name;
		this.recordCount = recordCount;
		this.storeNumbers = storeNumbers;
		this.size = size;
		this.timestamp = timestamp;
	}
}
