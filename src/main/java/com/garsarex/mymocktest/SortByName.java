/*
 * Orders AnswerList items alphabetically by name, ignoring letter case.
 */
package com.garsarex.mymocktest;

import java.util.Comparator;

class SortByName implements Comparator<AnswerList> {
    @Override
    public int compare(AnswerList a, AnswerList b) {
        return a.name.compareToIgnoreCase(b.name); // Sorted in ascending order
    }
}
