/*
 * Mutable integer grid coordinate with value comparison and Euclidean distance.
 */
package com.belreno.utils;

public class IndexPair {
    public int i;
    public int j;

    public IndexPair() {
        this(0, 0);
    }
    public IndexPair(int i, int j) {
        this.i = i;
        this.j = j;
    }

    public boolean equals(int i, int j) {
        return (this.i == i && this.j == j);
    }

    public static double dist(IndexPair ij1, IndexPair ij2) {
        int i1 = ij1.i, i2 = ij2.i;
        int j1 = ij1.j, j2 = ij2.j;
        // Points (0,0) and (3,4) give 5; the squares are summed as int before the square root.
        return Math.sqrt((i1 - i2) * (i1 - i2) + (j1 - j2) * (j1 - j2));
    }
}
