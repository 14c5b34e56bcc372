package com.zallador.is.alert;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ConvertUtils
{
	/**
	 * Array length equals the collection size, in the collection's iteration order.
	 */
	public static Integer[] toArray(Collection<Integer> elements)
	{
		return Iterables.toArray(elements, Integer.class);
	}

	/**
	 * Parts are not trimmed, so "1, 2" throws NumberFormatException on " 2". An empty string
	 * splits to [""] and also throws. Duplicates collapse, keeping first position.
	 */
	public static Set<Integer> toSet(String elements)
	{
		String[] array = elements.split(Constants.COMMA);
		Stream<Integer> channelStream = Arrays.stream(array).map(v -> Integer.parseInt(v));
		return channelStream.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Converts to LinkedHashSet to retain the ordering of insertion.
	 */
	public static Set<Integer> toSet(int[] elements)
	{
		return Arrays.stream(elements).mapToObj(value -> value).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Converts to LinkedHashSet to retain the ordering of insertion.
	 */
	public static Set<Integer> toSet(Integer[] elements)
	{
		return Arrays.stream(elements).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Constructs the SQL parameters list for the incoming array.
	 */
	public static String toCSVs(int[] elements)
	{
		// e.g. {1,2,3} gives "(1,2,3)"; an empty array gives "()".
		StringBuilder result = new StringBuilder("(");
		result.append(Arrays.stream(elements).mapToObj(String::valueOf).collect(Collectors.joining(Constants.COMMA)));
		result.append(")");
		return result.toString();
	}

	/**
	 * Constructs the SQL parameters list for the incoming list of values.
	 */
	public static String toCSVs(Collection<?> ids)
	{
		// Each element appears as its String.valueOf text, unquoted, e.g. [4, 7] gives "(4,7)".
		StringBuilder result = new StringBuilder("(");
		result.append(ids.stream().map(String::valueOf).collect(Collectors.joining(Constants.COMMA)));
		result.append(")");
		return result.toString();
	}

	/**
	 * Sorts the caller's array in place, so its order changes. e.g. {3,1,3} returns 2; an empty
	 * array returns 0.
	 */
	public static int countDistinct(Integer[] arr)
	{
		int n = arr.length;

		// Sort the array
		Arrays.sort(arr);

		int res = 0;

		// Pick all elements one by one
		for (int i = 0; i < n; i++)
		{
			// Count repeats of current element
			while (i < n - 1 && arr[i].equals(arr[i + 1]))
				i++;

			// we have encountered a new integer
			res++;
		}

		return res;
	}

	/**
	 * Same as the Integer version: sorts the argument in place; {5,5} returns 1.
	 */
	public static int countDistinct(int[] arr)
	{
		int n = arr.length;

		// Sort the array
		Arrays.sort(arr);

		int res = 0;

		// Pick all elements one by one
		for (int i = 0; i < n; i++)
		{
			// Count repeats of current element
			while (i < n - 1 && arr[i] == arr[i + 1])
				i++;

			// we have encountered a new integer
			res++;
		}

		return res;
	}

}
