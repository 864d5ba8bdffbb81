/*
 * Sorts runners by ascending runner number, compared as integers so "9" precedes "10". An empty
 * number sorts first, and two empty numbers are equal.
 */
package com.fenrodex.util.comparator;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;

import java.util.Comparator;

public class OrderHorseNumberComparator implements Comparator<IRPBOObject> {

    @Override
    public int compare(IRPBOObject object1, IRPBOObject object2) {
        int result = -1;
        Runner runner1 = (Runner) object1;
        Runner runner2 = (Runner) object2;

        if (runner1.getNumber().equals("") && !runner2.getNumber().equals("")) {
            result = -1;
        } else if (!runner1.getNumber().equals("") && runner2.getNumber().equals("")) {
            result = 1;
        } else if (runner1.getNumber().equals("") && runner2.getNumber().equals("")) {
            result = 0;
        } else {
            // Non-empty numbers must be integer text; a value such as "7A" throws
            // NumberFormatException.
            Integer runner1number = new Integer(runner1.getNumber());
            Integer runner2number = new Integer(runner2.getNumber());

            if (runner1number < runner2number) {
                result = -1;
            } else if (runner1number > runner2number) {
                result = 1;
            } else {
                result = 0;
            }
        }

        return result;
    }
}
