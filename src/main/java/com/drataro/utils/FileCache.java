package com.drataro.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

/**Simple implementations with basic cleanup of a on disk stored cache*/
public class FileCache
{
	
	private static final long DEF_MAX_SIZE = 1024*1024*10; //10 MB
	private static final Comparator<FileHandle> BY_DATE = new Comparator<FileHandle>()
	{
		@Override
		public int compare(FileHandle fh1, FileHandle fh2)
		{
			// Sorts oldest-modified first, so trunk() deletes the oldest entries first.
			if(fh1.lastModified() > fh2.lastModified())
				return 1;
			else if(fh1.lastModified() < fh2.lastModified())
				return -1;
			return 0;
		}
	};
	
	private String path;
	private long currSize = 0;
	private long maxSize = DEF_MAX_SIZE;
	
	private boolean autoTrunk = false;
	
	
	public FileCache(String path)
	{
		this.path = path;
		if(autoTrunk)
			trunk(maxSize);
	}
	
	public void setAutoTrunk(boolean autoTrunk)
	{
		this.autoTrunk = autoTrunk;
		if(this.autoTrunk)
			trunk(maxSize);
	}
	
	public void setMaxSize(int size)
	{
		this.maxSize = size;
		if(autoTrunk)
			trunk(maxSize);
	}
	
	/**if a file for a specific key exists, return true*/
	public boolean hasFile(String id)
	{
		String dest = dest(id);
		if(Gdx.files.local(dest).exists())
			return true;
		return false;
	}
	
	/**get string, if stored under the given id, else return null*/
	public String getString(String id)
	{
		String dest = dest(id);
		if(Gdx.files.local(dest).exists())
			return Gdx.files.local(dest).readString();
		return null;
	}
	
	/**get bytes, if stored under the given id, else return null*/
	public byte[] getBytes(String id)
	{
		String dest = dest(id);
		if(Gdx.files.local(dest).exists())
			return Gdx.files.local(dest).readBytes();
		return null;
	}
	
	/**same as {@link #put(String, byte[]) put(id, data.getBytes() ) } */
	public void put(String id, String data){put(id, data.getBytes());}
	
	/**same as {@link #put(String, byte[], int, int) put(id, data, 0, data.length )}*/
	public void put(String id, byte[] data){put(id, data, 0, data.length);}
	
	/**
	 * Writes the data to a file named after id.hashCode(), replacing an existing entry.
	 * The size is only counted for entries that did not exist yet.
	 * */
	public void put(String id, byte[] data, int offset, int size)
	{
		// Truncation waits until the tracked size passes twice the limit, so most writes skip the
		// directory scan.
		if(autoTrunk && currSize > 2*maxSize)
			trunk(maxSize);
		// Only new ids are counted, and by full array length rather than size. currSize is an
		// estimate that only trunk() recounts from disk.
		if(!Gdx.files.local(dest(id)).exists())
			currSize += data.length;
		Gdx.files.local(dest(id)).writeBytes(data, offset, size, false);
	}
	
	
	/**remove a entry*/
	public void remove(String id)
	{
		Gdx.files.local(dest(id)).delete();
	}
	
	/**Free the oldest files until maxSize is fulfilled - return the current in use by the cache  files*/
	public long trunk(long maxSize)
	{
		// Sums the length of every entry in the directory. If over the limit, it deletes oldest
		// first until below it, and returns what remains.
		long totalSize = 0;
		FileHandle dir = Gdx.files.local(path);
		// A missing directory counts as an empty cache.
		if(!dir.exists() || !dir.isDirectory())
		{
			currSize = 0;
			return 0;
		}
		Array<FileHandle> files = new Array<FileHandle>();
		files.addAll(dir.list());
		for(FileHandle fh : files)
		{
			totalSize += fh.length();
		}
		if(totalSize > maxSize)
		{
			files.sort(BY_DATE);
			for(FileHandle fh : files)
			{
				totalSize -= fh.length();
				fh.delete();
				// The check is strictly below, so a total exactly equal to maxSize keeps deleting.
				if(totalSize < maxSize)
				{
					currSize = totalSize;
					return totalSize;
				}
			}
		}
		currSize = totalSize;
		return totalSize;
	}
	
	public void cleanup()
	{
		trunk(maxSize);
	}
	
	
	/**deletes everything inside the cache directory*/
	public void clear()
	{
		FileHandle dir = Gdx.files.local(path);
		if(dir.exists() && dir.isDirectory())
			dir.emptyDirectory();
	}
	
	
	private String dest(String id)
	{
		// The file name is path directly followed by the id's hashCode, so path needs its own
		// trailing separator, and ids with equal hashCode share one file.
		return path+id.hashCode();
	}


}
