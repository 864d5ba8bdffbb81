/*
 * Reads each runner's top speed as an integer and breaks ties through compareByNumber. Both
 * arguments are cast to Runner, so any other IRPBOObject throws ClassCastException.
 */
package com.fenrodex.util.comparator;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;

import java.util.Comparator;

/**
 * A top speed of "&mdash;" sorts last. Other values go highest first, with ties ordered by runner
 * number.
 */
public class OrderTopSpeedComparator implements Comparator<IRPBOObject> {

    @Override
    public int compare(IRPBOObject object1, IRPBOObject object2) {
        int result;
        Runner runner1 = (Runner) object1;
        Runner runner2 = (Runner) object2;

        if (runner1.getTopSpeed().equals("&mdash;") && !runner2.getTopSpeed().equals("&mdash;")) {
            result = 1;
        } else if (!runner1.getTopSpeed().equals("&mdash;") && runner2.getTopSpeed().equals("&mdash;")) {
            result = -1;
        } else if (runner1.getTopSpeed().equals("&mdash;") && runner2.getTopSpeed().equals("&mdash;")) {
            // Two "&mdash;" values are ordered by runner number, so runners without a figure keep
            // number order among themselves at the end.
            result = compareByNumber(runner1, runner2);
        } else {
            // Any value other than "&mdash;" that is not an integer, including "", throws
            // NumberFormatException.
            Integer runner1topspeed = new Integer(runner1.getTopSpeed());
            Integer runner2topspeed = new Integer(runner2.getTopSpeed());

            // A lower figure returns 1, which puts the faster runner first; for example, 88
            // against 102 gives 1.
            if (runner1topspeed < runner2topspeed) {
                result = 1;
            } else if (runner1topspeed > runner2topspeed) {
                result = -1;
            } else {
                result = compareByNumber(runner1, runner2);
            }
        }

        return result;
    }

    /**
     * Runner numbers are compared as integers, so "9" comes before "10". An empty number sorts
     * first, two empty numbers compare equal, and a non-integer number throws
     * NumberFormatException.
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
