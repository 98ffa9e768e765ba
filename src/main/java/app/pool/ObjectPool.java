/*
 * Fixed-capacity LIFO pool: pop takes from the top, while push and addIfAbsent add there. The
 * default capacity is 256.
 */
package app.pool;

import androidx.activity.e_2;

import z5.d1_2;

public class ObjectPool
{
	public final Object[] items;
	public int size = 0;

	public ObjectPool()
	{
		items = new Object[256];
	}

	public ObjectPool(int maxSize)
	{
		if (maxSize <= 0)
		{
			e_2.throwIllegalArgument("The max pool size must be > 0");
			throw null;
		}
		items = new Object[maxSize];
	}

	public Object pop()
	{
		// The vacated slot is nulled so the pool keeps no reference to a handed-out object. An
		// empty pool returns null.
		if (size > 0)
		{
			final int index = size - 1;
			final Object[] objectArray = items;
			final Object localObjFromArray = objectArray[index];
			localObjFromArray.getClass();
			objectArray[index] = null;
			size--;
			return localObjFromArray;
		}
		return null;
	}

	public void push(Object element)
	{
		// When the pool is full, the element is dropped without notice and size stays the same.
		if (size < items.length)
		{
			items[size] = element;
			size++;
		}
	}

	public boolean addIfAbsent(Object obj)
	{
		obj.getClass();
		// Duplicates are found by identity (==), not equals, with a linear scan over the occupied
		// slots.
		for (int index = 0; index < size; index++)
		{
			if (items[index] == obj)
			{
				d1_2.a("Already in the pool!");
				return false;
			}
		}
		if (size < items.length)
		{
			items[size] = obj;
			size++;
			return true;
		}
		return false;
	}
}
