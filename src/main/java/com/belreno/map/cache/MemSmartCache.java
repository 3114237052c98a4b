/*
 * In-memory byte cache bounded by entry count with first-in-first-out eviction. The list records
 * keys in insertion order, and the map holds the values.
 */
package com.belreno.map.cache;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;
import java.util.List;

/**
 * MemSmartCache is memory cache that saves untill maxCapacity is hit.
 * Then half of content is removed.
 */
public class MemSmartCache implements ByteCache {
    private ObjectMap<String, byte[]> cache = new ObjectMap<>();
    private List<String> list = new ArrayList<>();
    private int maxCapacity;

    public MemSmartCache(int maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    @Override
    public byte[] get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, byte[] value) {
        // Example with maxCapacity 10: the put that meets 10 entries drops the five oldest, then
        // adds. With 0, every put clears all entries first.
        if(list.size() >= maxCapacity) {
            while(list.size() > maxCapacity/2) {
                String k = list.remove(0);
                cache.remove(k);
            }
        }
        // A put for an existing key keeps the old value and order, though eviction above may
        // already have run.
        if(!cache.containsKey(key)) {
            cache.put(key, value);
            list.add(key);
        }
    }
}
