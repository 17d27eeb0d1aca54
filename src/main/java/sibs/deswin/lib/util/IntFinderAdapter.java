/*
 * Wraps a mutable int whose hashCode is the value itself, so one instance can be reset with set
 * and reused as a lookup key.
 */
package sibs.deswin.lib.util;

import java.io.Serializable;

public final class IntFinderAdapter implements Serializable
{
    private static final long serialVersionUID = -1652035433002588420L;
    private int intValue = 0;

    public IntFinderAdapter( int pintValue )
    {
        intValue = pintValue;
    }
    public IntFinderAdapter()
    {
        intValue = 0;
    }

    public final int hashCode()
    {
        return intValue;
    }

    public final void set( int pintValue )
    {
        intValue = pintValue;
    }

    /**
     * Equality compares the stored int with the other object's hashCode, so value 5 equals
     * Integer.valueOf(5); a null argument throws NullPointerException.
     */
    public final boolean equals( Object fa )
    {
        return intValue == fa.hashCode();
    }
}
