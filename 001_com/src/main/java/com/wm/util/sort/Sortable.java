package com.wm.util.sort;

/** An object that can be ordered against another of its kind. */
public interface Sortable {

    /**
     * @param cmp the other object
     * @param reverse true for descending order
     * @param sortBy which key to sort by; implementations with one key ignore it
     * @return negative, zero or positive as this object sorts before, with or after cmp
     */
    int compare(Sortable cmp, boolean reverse, int sortBy);
}
