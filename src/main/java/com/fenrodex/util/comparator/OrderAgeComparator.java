/*
 * Sorts runners with an empty age first, then oldest first. Equal ages, and pairs where both ages
 * are empty, are ordered by ascending runner number through compareByNumber. Both arguments are
 * cast to Runner, so any other IRPBOObject throws ClassCastException.
 */
package com.fenrodex.util.comparator;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;

import java.util.Comparator;

public class OrderAgeComparator implements Comparator<IRPBOObject> {
    @Override
    public int compare(IRPBOObject object1, IRPBOObject object2) {
        int result = -1;
        Runner runner1 = (Runner) object1;
        Runner runner2 = (Runner) object2;

        if (runner1.getAge().equals("") && !runner2.getAge().equals("")) {
            result = -1;
        } else if (!runner1.getAge().equals("") && runner2.getAge().equals("")) {
            result = 1;
        } else if (runner1.getAge().equals("") && runner2.getAge().equals("")) {
            result = compareByNumber(runner1, runner2);
        } else {
            // Both ages are non-empty here and must be integer text, otherwise
            // NumberFormatException is thrown. A higher age returns -1, which puts older runners
            // ahead, so 7 against 4 gives -1.
            Integer runner1age = new Integer(runner1.getAge());
            Integer runner2age = new Integer(runner2.getAge());

            if (runner1age < runner2age) {
                result = 1;
            } else if (runner1age > runner2age) {
                result = -1;
            } else {
                result = compareByNumber(runner1, runner2);
            }
        }

        return result;
    }

    /**
     * Numbers are compared as integers, not text, so "3" against "12" gives -1. An empty number
     * sorts first, and two empty numbers are equal.
     */
    private int compareByNumber(Runner runner1, Runner runner2) {
        int result = -1;

        if (runner1.getNumber().equals("") && !runner2.getNumber().equals("")) {
            result = -1;
        } else if (!runner1.getNumber().equals("") && runner2.getNumber().equals("")) {
            result = 1;
        } else if (runner1.getNumber().equals("") && runner2.getNumber().equals("")) {
            result = 0;
        } else {
            Integer intValue1 = new Integer(runner1.getNumber());
            Integer intValue2 = new Integer(runner2.getNumber());

            if (intValue1 < intValue2) {
                result = -1;
            } else if (intValue1 > intValue2) {
                result = 1;
            } else {
                result = 0;
            }
        }

        return result;
    }
}
