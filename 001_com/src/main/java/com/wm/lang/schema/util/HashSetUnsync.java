/*
 * The same array-backed set as HashSet, with every method overridden without synchronized, so
 * callers that share one instance between threads must lock it themselves. Behaviour otherwise
 * matches the parent. The constructor first runs the parent's no-argument constructor, which
 * allocates a one-slot array, and then replaces that array with one of the requested size.
 */
package com.wm.lang.schema.util;

/**
 * Unsynchronized variant of {@link HashSet}.
 */

public class HashSetUnsync extends HashSet
{
    
    /**
     * size must be positive; zero or less throws before the parent's one-slot array is replaced.
     */
    public HashSetUnsync(int size) throws IllegalArgumentException {
        if(size<=0) {
            throw new IllegalArgumentException();
        }
        _objectArray = new Object[size];
        _putIndex = 0;
    }
    
    public HashSetUnsync() {
        this(1);
    }
    
    @Override
    public void add(Object object){
        if(contains(object)) {
            return;
        }
        if (_putIndex>=_objectArray.length) {
            Object[] tmp = _objectArray;
            _objectArray = new Object[2*tmp.length];
            System.arraycopy(tmp, 0, _objectArray, 0, tmp.length);
        }
        _objectArray[_putIndex] = object;
        _putIndex++;
    }
    
    @Override
    public boolean contains(Object object){
        for(int i=0; i<_putIndex; i++){
            if(_objectArray[i].equals(object)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void remove(Object object) {
        int index = lookup(object);
        if(index<0) {
            return;
        }
        // As in the parent, the shift length counts to the end of the array, so the null tail
        // moves down too.
        int len = _objectArray.length - index - 1;
        if(len>0) {
            System.arraycopy(_objectArray, index+1, _objectArray, index, len); 
        }
        _objectArray[--_putIndex] = null;
    }
    /**
     * A copy of the parent's lookup, because the parent's version is private and cannot be called
     * from here.
     */
    private int lookup(Object object) {
        for(int i=0; i<_putIndex; i++){
            if(_objectArray[i].equals(object)) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public Iterator iterator() {
        Object[] array = new Object[_putIndex];
        System.arraycopy(_objectArray, 0, array, 0, _putIndex);
        return new IteratorImpl(array);
    }
    
    
    @Override
    public int size() {
        return _putIndex;
    }
    
    @Override
    public Object[] toArray() {
        Object[] array = new Object[_putIndex];
        System.arraycopy(_objectArray, 0, array, 0, _putIndex);
        return array;
    }
    
    @Override
    public Object[] toArray(Object[] array) {
        System.arraycopy(_objectArray, 0, array, 0, _putIndex);
        return array;
    }
}
