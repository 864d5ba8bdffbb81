/*
 * Sorts runners by name using English collation, which orders by language rules rather than raw
 * character codes. Empty names sort before all others, and two empty names compare equal.
 */
package com.fenrodex.util.comparator;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class OrderHorseAZComparator implements Comparator<IRPBOObject> {

    @Override
    public int compare(IRPBOObject object1, IRPBOObject object2) {
        int result;
        Runner runner1 = (Runner) object1;
        Runner runner2 = (Runner) object2;
        Collator collator;

        // Both arguments are cast to Runner, so any other IRPBOObject throws ClassCastException.
        if (runner1.getName().equals("") && !runner2.getName().equals("")) {
            result = -1;
        } else if (!runner1.getName().equals("") && runner2.getName().equals("")) {
            result = 1;
        } else if (runner1.getName().equals("") && runner2.getName().equals("")) {
            result = 0;
        } else {
            collator = Collator.getInstance(Locale.ENGLISH);
            result = collator.compare(runner1.getName(), runner2.getName());
        }

        return result;
    }
}
