package com.belreno.map.cache;

/**
 * ByteCache is a cache of byte arrays by string key.
 */
public interface ByteCache {
    /**
     * Both caches here return null for keys they do not hold.
     */
    byte[] get(String key);
    void put(String key, byte[] value);
}
