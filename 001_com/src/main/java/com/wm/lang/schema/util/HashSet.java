/*
 * A set kept in an object array: elements sit in slots 0 to _putIndex-1, and membership is tested
 * by a linear equals scan. As a result add, contains and remove take time proportional to the
 * size. add skips elements already present and doubles the array when it is full; remove shifts
 * later slots down one place. iterator and toArray hand out copies of the used slots, so later
 * changes do not alter what was returned.
 */
package com.wm.lang.schema.util;

/**
 * A small array-backed set whose mutating operations are synchronized.
 */

public class HashSet
{
    /**
     * Slots from _putIndex on are null, and the array never shrinks.
     */
    Object[] _objectArray;
    int _putIndex;
    
    public HashSet(int size) throws IllegalArgumentException {
        if(size<=0) {
            throw new IllegalArgumentException();
        }
        _objectArray = new Object[size];
        _putIndex = 0;
    }
    
    public HashSet() {
        this(1);
    }
    
    public synchronized void add(Object object){
        if(contains(object)) {
            return;
        }
        // Growth from the default capacity of 1 runs 1, 2, 4, 8, so n adds copy fewer than 2n
        // slots in all.
        if (_putIndex>=_objectArray.length) {
            Object[] tmp = _objectArray;
            _objectArray = new Object[2*tmp.length];
            System.arraycopy(tmp, 0, _objectArray, 0, tmp.length);
        }
        _objectArray[_putIndex] = object;
        _putIndex++;
    }
    
    public synchronized boolean contains(Object object){
        for(int i=0; i<_putIndex; i++){
            if(_objectArray[i].equals(object)) {
                return true;
            }
        }
        return false;
    }
    
    public synchronized void remove(Object object) {
        int index = lookup(object);
        if(index<0) {
            return;
        }
        // The shift covers everything after index, including the null tail; then the last used
        // slot is cleared. For example, removing index 1 of [a,b,c] gives [a,c,null] with
        // _putIndex 2.
        int len = _objectArray.length - index - 1;
        if(len>0) {
            System.arraycopy(_objectArray, index+1, _objectArray, index, len); 
        }
        _objectArray[--_putIndex] = null;
    }
    private int lookup(Object object) {
        for(int i=0; i<_putIndex; i++){
            if(_objectArray[i].equals(object)) {
                return i;
            }
        }
        return -1;
    }
    
    public synchronized Iterator iterator() {
        Object[] array = new Object[_putIndex];
        System.arraycopy(_objectArray, 0, array, 0, _putIndex);
        return new IteratorImpl(array);
    }
    
    /**
     * Not synchronized, so it may read a count another thread is changing.
     */
    public int size() {
        return _putIndex;
    }
    
    public synchronized Object[] toArray() {
        Object[] array = new Object[_putIndex];
        System.arraycopy(_objectArray, 0, array, 0, _putIndex);
        return array;
    }
    
    /**
     * Copies into the caller's array; one shorter than size() makes arraycopy throw, and slots
     * past size() are left untouched.
     */
    public synchronized Object[] toArray(Object[] array) {
        System.arraycopy(_objectArray, 0, array, 0, _putIndex);
        return array;
    }

}
