/*
 * Orders AnswerList items by marks from highest to lowest by passing them to Float.compare in
 * swapped order.
 */
package com.garsarex.mymocktest;

import java.util.Comparator;

class SortMarkDescending implements Comparator<AnswerList> {
    @Override
    public int compare(AnswerList a, AnswerList b) {
        return Float.compare(b.marks, a.marks); // Sorted in descending order
    }
}
