/*
 * Sorts objects by their lower-cased toString() text, ascending or descending, comparing with a
 * java.text.Collator for a given or the default locale. The array overloads sort the given range
 * in place by recursive quicksort and return that same array. The Vector, List and Enumeration
 * overloads copy the elements into a new array, sort it and return a new collection. Each
 * partition takes the first element of its range as pivot, and every element must be non-null
 * because toString() is called on each.
 */
package com.zallador.is.core.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/*
   A helper class that implements a standard QuickSort algorithm.
*/
public class QuickSort
{

  /**
   * Partitions the range around the element at lo, comparing case-insensitively
   * with the locale's collator, and returns the split index.
   */
  public static int partitionAscending(Object[] anArray, int lo, int hi, Locale loc)
  {
    boolean done = false;
    int templo = lo;
    int temphi = hi;
    // A new collator is obtained on every partition call, which means once per recursion step.
    Collator collator = Collator.getInstance(loc);
    String piVot = anArray[lo].toString().toLowerCase();
    while (!done)
    {
      // The right scan skips elements not below the pivot and the left scan skips elements below
      // it; the bound checks stop each scan at the range ends. Trace for ["b","a","c"] with lo 0
      // and hi 2: temphi stops at 1 ("a") and templo at 0, and they swap to give ["a","b","c"]. In
      // the next round temphi stops at 0 and templo at 1, so the loop ends and 0 is returned.
      while ((collator.compare(anArray[temphi].toString().toLowerCase(), piVot) >= 0) && (temphi > lo))
      {
        temphi--;
      }
      while ((collator.compare(anArray[templo].toString().toLowerCase(), piVot) < 0) && (templo < hi))
      {
        templo++;
      }
      if (templo < temphi)
      {
        swap(anArray, templo, temphi);
      }
      else
      {
        done = true;
      }
    }
    // The returned index is always below hi, so both ranges handed on, lo to temphi and temphi+1
    // to hi, are smaller than this one.
    return temphi;
  }

  /**
   * Partitions the range around the element at lo for a descending order,
   * comparing case-insensitively with the locale's collator, and returns the split index.
   */
  public static int partitionDescending(Object[] anArray, int lo, int hi, Locale loc)
  {
    boolean done = false;
    int templo = lo;
    int temphi = hi;
    Collator collator = Collator.getInstance(loc);
    String piVot = anArray[lo].toString().toLowerCase();
    while (!done)
    {
      // These scans mirror the ascending ones with the comparisons flipped, so larger texts gather
      // on the left.
      while ((collator.compare(anArray[temphi].toString().toLowerCase(), piVot) <= 0) && (temphi > lo))
      {
        temphi--;
      }
      while ((collator.compare(anArray[templo].toString().toLowerCase(), piVot) > 0) && (templo < hi))
      {
        templo++;
      }
      if (templo < temphi)
      {
        swap(anArray, templo, temphi);
      }
      else
      {
        done = true;
      }
    }
    return temphi;
  }

  public static void swap(Object[] anArray, int x, int y)
  {
    Object tempSwap = anArray[x];
    anArray[x] = anArray[y];
    anArray[y] = tempSwap;
  }

  public static Object[] sortDescending(Object[] anArray, int loBound, int hiBound)
  {
    return sortDescending(anArray, loBound, hiBound, Locale.getDefault());
  }

  public static Object[] sortAscending(Object[] anArray, int loBound, int hiBound)
  {
    return sortAscending(anArray, loBound, hiBound, Locale.getDefault());
  }

  public static Object[] sortDescending(Object[] anArray, int loBound, int hiBound, Locale loc)
  {
    // A range of one element or an empty range ends the recursion.
    if (loBound < hiBound)
    {
      int partVal = partitionDescending(anArray, loBound, hiBound, loc);
      sortDescending(anArray, loBound, partVal, loc);
      sortDescending(anArray, partVal + 1, hiBound, loc);
    }
    return anArray;
  }

  public static Object[] sortAscending(Object[] anArray, int loBound, int hiBound, Locale loc)
  {
    if (loBound < hiBound)
    {
      int partVal = partitionAscending(anArray, loBound, hiBound, loc);
      sortAscending(anArray, loBound, partVal, loc);
      sortAscending(anArray, partVal + 1, hiBound, loc);
    }
    return anArray;
  }

  public static Object[] sortAscending(Object[] anArray)
  {
    // A zero-length array passes hiBound -1, which makes the range check fail, so nothing is done.
    return (sortAscending(anArray, 0, anArray.length - 1));
  }

  public static Object[] sortDescending(Object[] anArray)
  {
    return (sortDescending(anArray, 0, anArray.length - 1));
  }

  public static Vector sortAscending(Vector aVector)
  {
    Object[] anArray = convertVectorToArray(aVector);
    return convertArrayToVector(sortAscending(anArray));
  }

  public static List sortAscending(List aVector)
  {
    // List.toArray gives a separate array, so the list returned is new and aVector keeps its
    // original order.
    Object[] anArray = aVector.toArray();
    return convertArrayToList(sortAscending(anArray));
  }

  public static Enumeration sortAscending(Enumeration e)
  {
    // The Enumeration is drained here and is spent for the caller afterwards. The result
    // enumerates a new sorted Vector.
    Vector v = new Vector();
    while (e.hasMoreElements())
    {
      v.addElement(e.nextElement());
    }
    Object[] anArray = convertVectorToArray(v);
    return convertArrayToVector(sortAscending(anArray)).elements();
  }

  public static Vector sortDescending(Vector aVector)
  {
    Object[] anArray = convertVectorToArray(aVector);
    return convertArrayToVector(sortDescending(anArray));
  }

  public static Object[] convertVectorToArray(Vector aVector)
  {
    Object[] anArray = new Object[aVector.size()];
    for (int i = 0; i < aVector.size(); i++)
    {
      anArray[i] = aVector.elementAt(i);
    }
    return anArray;
  }

  public static Vector convertArrayToVector(Object[] anArray)
  {
    Vector aVector = new Vector(anArray.length);
    for (int i = 0; i < anArray.length; i++)
    {
      aVector.addElement(anArray[i]);
    }
    return aVector;
  }

  public static List convertArrayToList(Object[] anArray)
  {
    List aVector = new ArrayList(anArray.length);
    for (int i = 0; i < anArray.length; i++)
    {
      aVector.add(anArray[i]);
    }
    return aVector;
  }
}
