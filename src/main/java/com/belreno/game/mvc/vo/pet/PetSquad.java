/*
 * Keeps up to maxSize pets, unique by pet_id, in a libGDX Array. add and remove post the
 * configured notification through GameFacade only when they actually change the list. Power and
 * PVE battle cost are sums over the members.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.Array;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.mvc.GameFacade;

import java.util.Comparator;
import java.util.Iterator;

/** A size-limited collection of pets. */
public class PetSquad<T extends PetInfo> implements Iterable<T>
{
	private Array<T> items;
	private int maxSize;

	/**
	 * While null, no notification is sent.
	 */
	private String changeNotification = null;

	public PetSquad(int size)
	{
		this.maxSize = size;
		items = new Array<T>(size);
	}

	public PetSquad()
	{
		this(BelreNoConfig.PET_SQUADE_SIZE);
	}

	/**
	 * Returns the backing array itself, so changes made through it skip the size limit, the
	 * duplicate check and the notification.
	 */
	public Array<T> asArray()
	{
		return items;
	}

	public void setNotifyChanges(String notification)
	{
		this.changeNotification = notification;
	}

	public int getSize()
	{
		return items.size;
	}

	public int getMaxSize()
	{
		return maxSize;
	}

	public T get(int i)
	{
		return items.get(i);
	}

	public int getPower()
	{
		int power = 0;
		for (int i = 0; i < items.size; ++i)
			power += items.get(i).getPower();

		return power;
	}

	public int getPVEBattleCost()
	{
		int cost = 0;
		for (int i = 0; i < items.size; ++i)
			cost += items.get(i).getPVEBattleCost();

		return cost;
	}

	/**
	 * @param pet pet to find
	 * @return index of a found item or -1 if was not found
	 */
	public int find(PetInfo pet)
	{
		for (int i = 0; i < items.size; ++i)
		{
			// Matches by pet_id, so a different PetInfo object for the same pet counts as found.
			if (items.get(i).pet_id == pet.pet_id) return i;
		}

		return -1;
	}

	public int find(PetType type)
	{
		for (int i = 0; i < items.size; ++i)
		{
			// Returns the first pet of that type, since a squad can hold several.
			if (items.get(i).pet_type_id == type.id) return i;
		}

		return -1;
	}

	public void sort(Comparator<? super PetInfo> c)
	{
		items.sort(c);
	}

	public boolean contains(PetInfo pet)
	{
		return find(pet) != -1;
	}

	public boolean contains(PetType type)
	{
		return find(type) != -1;
	}

	public void add(PetInfo pet)
	{
		// A duplicate pet_id or a full squad is ignored without a notification.
		if (!contains(pet) && items.size < maxSize)
		{
			// Unchecked cast: the caller must pass an instance of T.
			items.add((T)pet);
			if (changeNotification != null)
				GameFacade.getInstance().sendNotification(changeNotification);
		}
	}

	public void remove(PetInfo pet)
	{
		int index = find(pet);
		if (index != -1)
		{
			items.removeIndex(index);
			if (changeNotification != null)
				GameFacade.getInstance().sendNotification(changeNotification);
		}
	}

	public void clear()
	{
		// Sends no notification, unlike add and remove.
		items.clear();
	}

	@Override
	public Iterator<T> iterator()
	{
		return items.iterator();
	}

	/** Comma-separated list of pet type ids */
	@Override
	public String toString()
	{
		com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
		for (int i = 0; i < items.size; ++i) {
			// Type ids 3 and 7 give "3,7"; an empty squad gives an empty string.
			builder.append(items.get(i).pet_type_id);
			if (i < items.size - 1) builder.append(",");
		}

		return builder.toString();
	}
}
