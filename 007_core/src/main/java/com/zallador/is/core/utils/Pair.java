package com.zallador.is.core.utils;

/**
 * A class that holds a pair of Objects.
 * The elements of the Pair can be retrieved with the getFirst() and getSecond() methods.
 */
public class Pair
{
    private Object _first = null;

    private Object _second = null;

    /**
     * Creates an empty Pair.
     */
    public Pair()
    {
        this(null, null);
    }

    /**
     * Creates a Pair with the specified Objects.
     */
    public Pair(Object first, Object second)
    {
        _first = first;
        _second = second;
    }

    /**
     * Creates a Pair.
     */
    public Pair(int firstValue, int secondValue)
    {
        _first = new Integer(firstValue);
        _second = new Integer(secondValue);
    }

    /**
     * Creates a Pair.
     */
    public Pair(Object thirdObj, boolean fourthValue)
    {
        _first = thirdObj;
        _second = new Boolean(fourthValue);
    }

    /**
     * Creates a Pair.
     */
    public Pair(Object thirdObj, int third)
    {
        _first = thirdObj;
        _second = new Integer(third);
    }

    /**
     * Returns the first element of the Pair
     * @return first element of the Pair.
     */
    public Object getFirst()
    {
        return _first;
    }

    /**
     * Returns the second element of the Pair
     * @return second element of the Pair.
     */
    public Object getSecond()
    {
        return _second;
    }

    /**
     * Sets the first element of the Pair
     * @param val first element.
     */
    public void setFirst(Object val)
    {
        // The setters change equals and hashCode, so a Pair held as a hash key must not be
        // modified until it is removed.
        _first = val;
    }

    /**
     * Sets the second element of the Pair
     * @param val second element.
     */
    public void setSecond(Object val)
    {
        _second = val;
    }

    /**
     * Describe what the class contains.
     * @return this class represented as a string.
     */
    public String toString()
    {
        return _first + " <=> " + _second;
    }

    public boolean equals(Object obj)
    {
        // Subclass instances pass the instanceof test. Elements compare with equals, and null
        // equals only null, so Pair(3, 4) equals new Pair(Integer.valueOf(3), Integer.valueOf(4)).
        Pair pr = (obj instanceof Pair) ? (Pair) obj : null;
        return this == pr || (pr != null
            && (this._first == null ? pr._first == null : this._first.equals(pr._first))
            && (this._second == null ? pr._second == null : this._second.equals(pr._second)));
    }

    public int hashCode()
    {
        int result;
        result = (_first != null ? _first.hashCode() : 0);
        // This hash is consistent with equals: first hash 1 and second hash 2 give 29 * 1 + 2 =
        // 31, and an empty Pair hashes to 0.
        result = 29 * result + (_second != null ? _second.hashCode() : 0);
        return result;
    }

}
