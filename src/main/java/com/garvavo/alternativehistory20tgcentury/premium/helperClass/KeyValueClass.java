/*
 * Pairs an int key with a list and orders pairs by list size only, so the key never affects
 * sorting.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import java.util.ArrayList;

public class KeyValueClass<T> implements Comparable<KeyValueClass> {
    private int key;
    private ArrayList<T> value;

    /**
     * Copies the given list's elements into a new list, so later changes to the caller's list do
     * not show here.
     */
    public KeyValueClass(int key, ArrayList<T> value) {
        this.key = key;
        this.value = new ArrayList<>();
        this.value.addAll(value);
    }

    @Override
    public int compareTo(KeyValueClass o) {
        if (value.size() == o.getValue().size()) return 0;
        else {
            if (value.size() < o.getValue().size()) return -1;
            else return 1;
        }

    }

    public int getKey() {
        return key;
    }

    public ArrayList<T> getValue() {
        return value;
    }
}
