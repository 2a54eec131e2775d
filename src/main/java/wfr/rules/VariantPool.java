/*
 * Converts Java values to Variant objects, reusing cached instances for Double, Long and Date keys
 * held in three static Hashtables shared by all callers. Nulls map to Variant.VARIANT_NULL and
 * booleans to the two shared constants, while strings, builders, result sets and other objects get
 * a new Variant on each call. The remove methods drop a cached entry so the next get builds a new
 * one.
 */
package wfr.rules;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class VariantPool 
{
	public static final int MAX_POOL_SIZE = 10000;
	
	public static final boolean ENABLED = true;
	
	public static final int INITIAL_POOL_SIZE = 1000;
	
	private static final Map<Double, Variant> doublePool = new Hashtable<Double, Variant>(INITIAL_POOL_SIZE);
	private static final Map<Long, Variant> longPool = new Hashtable<Long, Variant>(INITIAL_POOL_SIZE);
	private static final Map<Date, Variant> datePool = new Hashtable<Date, Variant>(INITIAL_POOL_SIZE);
	
	public static final int MAX_SIZE_STRING = 100;
	
	public static final Variant get(Double d)
	{
		if (d == null)
			return Variant.VARIANT_NULL;
		
		Variant v = doublePool.get(d);
		if (v == null)
		{
			v = new Variant(d);
			
			// Because the check is <=, a put still happens at size 10000, so the pool can reach
			// 10001 entries; after that, misses return Variants that are not cached.
			if (doublePool.size() <= MAX_POOL_SIZE)
			{
				doublePool.put(d, v);
			}
		}
		
		return v;
	}
	
	public static final Variant get(Float f)
	{
		if (f == null)
			return Variant.VARIANT_NULL;
		
		// The primitive double boxes to a Double and selects the Double overload, so floats share
		// the double pool; 0.1f widens to a double not equal to 0.1 and is pooled under a
		// different key.
		return get(f.doubleValue());
	}
	
	public static final Variant get(String str)
	{
		if (str == null)
			return Variant.VARIANT_NULL;
		
		return new Variant(str);
	}
	
	public static final Variant get(StringBuffer sb)
	{
		if (sb == null)
			return Variant.VARIANT_NULL;
		
		return new Variant(new StringBuilder(sb));
	}
	
	public static final Variant get(StringBuilder sb)
	{
		if (sb == null)
			return Variant.VARIANT_NULL;
		
		return new Variant(sb);
	}
	
	public static final Variant get(Long l)
	{
		if (l == null)
			return Variant.VARIANT_NULL;
		
		Variant v = longPool.get(l);
		if (v == null)
		{
			v = new Variant(l);
			
			if (longPool.size() <= MAX_POOL_SIZE)
				longPool.put(l, v);
		}
		
		return v;
	}
	
	public static final Variant get(Boolean b)
	{
		if (b == null)
			return Variant.VARIANT_NULL;
		
		return b ? Variant.VARIANT_TRUE : Variant.VARIANT_FALSE;
	}
	
	public static final Variant get(Object value)
	{
		if (value == null)
			return Variant.VARIANT_NULL;
		
		// Overloads are chosen at compile time, so a Double, Long or Date passed as an Object
		// lands here and is wrapped fresh, bypassing the pools.
		if (value instanceof Variant) return (Variant)value;
		
		return new Variant(value);
	}
	
	public static final Variant get(Variant value)
	{
		if (value == null)
			return Variant.VARIANT_NULL;
		
		return value;
	}
	
	public static final Variant get(Date d)
	{
		if (d == null)
			return Variant.VARIANT_NULL;

		Variant v = datePool.get(d);
		if (v == null)
		{
			v = new Variant(d);

			if (datePool.size() <= MAX_POOL_SIZE)
				datePool.put(d, v);
		}

		return v;
	}
	
	public static final Variant get(ResultSet rs)
	{
		if (rs == null)
			return Variant.VARIANT_NULL;
		
		return new Variant(rs);
	}
	
	public static final void remove(Double n)
	{
		if (doublePool != null) doublePool.remove(n);
	}
	
	public static final void remove(String n)
	{
	}
	
	public static final void remove(Date n)
	{
		if (datePool != null) datePool.remove(n);
	}
	
	public static final void remove(Long n)
	{
		if (longPool != null) longPool.remove(n);
	}
}
