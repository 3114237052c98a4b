package com.drataro.utils;

public class IndexPair
{
	public int i, j;
	
	public IndexPair()
	{
		this(0, 0);
	}
	
	public IndexPair(int i, int j)
	{
		this.i = i;
		this.j = j;
	}
	
	public boolean equals(int i, int j)
	{
		return this.i == i && this.j == j;
	}
	/**
	 * Given two pairs of index values, the Euclid distance is returned.
	 * @param k1 pair one
	 * @param k2 pair two
	 * @return the Euclid distance
	 */
	public static double dist(IndexPair k1, IndexPair k2)
	{
		// The squares are computed in int, so very large index gaps can overflow before the sqrt.
		return Math.sqrt((k1.i-k2.i)*(k1.i-k2.i) + (k1.j-k2.j)*(k1.j-k2.j));
	}
	
}
