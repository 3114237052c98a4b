/*
 * Byte cache kept as files under a local directory, each named by the path plus the key's hash
 * code. put writes files and tracks an approximate total in currSize. The constructor and
 * oversized puts call trunk, which deletes the oldest files until the directory drops below a
 * limit.
 */
package com.belreno.map.cache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

/**
 * DiskCache is permanent cache on the local file system
 */
public class DiskCache implements ByteCache {
    /**
     * A 5 MB target size, and puts trigger trimming only once the tracked size passes twice this
     * value.
     */
    private static final long MAX_SIZE = 5*1024*1024;
    private static final Comparator<FileHandle> BY_DATE = new Comparator<FileHandle>() {
        @Override
        public int compare(FileHandle f0, FileHandle f1) {
            // Ascending by modification time, so sorted lists start with the oldest file.
            return f0.lastModified() > f1.lastModified() ? 1 : f0.lastModified() < f1.lastModified() ? -1 : 0;
        }
    };

    private String path;
    private long currSize = 0;

    public DiskCache(String path) {
        this.path = path;
        // Trimming at construction also seeds currSize from the files already on disk.
        trunk(MAX_SIZE);
    }

    public byte[] get(String key) {
        String fileName = dest(key);
        if (Gdx.files.local(fileName).exists()) {
            return Gdx.files.local(fileName).readBytes();
        } else {
            return null;
        }
    }

    public void put(String key, byte[] value) {
        // Example: after 10 MB plus one byte of new files, the next put trims back below 5 MB
        // before writing.
        if (currSize > MAX_SIZE*2) {
            trunk(MAX_SIZE);
        }
        // Only new files add to the count; overwriting a key leaves currSize unchanged even if the
        // size differs.
        if (!Gdx.files.local(dest(key)).exists()) {
            currSize += value.length;
        }
        Gdx.files.local(dest(key)).writeBytes(value, false);
    }

    /*
     * deletes the oldest files until the cache size is below max.
     * returns the remaining cache size.
     */
    public long trunk(long max) {
        FileHandle cacheDir = Gdx.files.local(path);
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            long res = 0;
            Array<FileHandle> files = new Array();
            files.addAll(cacheDir.list());
            for(FileHandle file: files) {
                res += file.length();
            }
            if (res > max) {
                files.sort(BY_DATE);
                for(FileHandle file: files) {
                    res -= file.length();
                    file.delete();
                    // Example with max 5 MB and files of 3, 2 and 2 MB, oldest first: deleting 3
                    // MB leaves 4 MB, so the loop stops.
                    if (res < max) {
                        break;
                    }
                }
            }
            currSize = res;
            return res;
        } else {
            currSize = 0;
            return 0;
        }
    }

    public void clear() {
        FileHandle cacheDir = Gdx.files.local(path);
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            cacheDir.emptyDirectory();
        }
    }

    private String dest(String key) {
        // No separator is added, so path must end with one for the files to land inside the
        // directory trunk scans.
        return path + key.hashCode();
    }
}
