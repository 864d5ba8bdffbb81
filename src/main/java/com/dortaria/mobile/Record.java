/*
 * Ordered list of message fields backed by a Vector. A record is either created empty or wraps the
 * caller's Vector directly, so later changes to that Vector show in the record. getFields copies
 * the fields into an array, and toString joins them with "<FD>".
 */
package com.dortaria.mobile;

import java.util.Vector;

public class Record {

    private Vector theFields;

    public Record() {
        theFields = new Vector(2);
    }

    public Record(Vector aFields) {
        theFields = aFields;
    }

    public void add(Object aField) {
        theFields.addElement(aField);
    }

    public void remove(int aIndex) {
        theFields.removeElementAt(aIndex);
    }

    public void remove(Object aField) {
        theFields.removeElement(aField);
    }

    public Object[] getFields() {
        // Returns null only when the record was built with a null Vector; otherwise a new array,
        // which is empty when there are no fields.
        Object[] iRecord = null;
        if (theFields != null) {
            iRecord = new Object[theFields.size()];
            for (int i = 0; i < iRecord.length; i++) {
                iRecord[i] = theFields.elementAt(i);
            }
        }
        return iRecord;
    }

    public String toString() {
        if (theFields != null && theFields.size() > 0) {
            StringBuffer iStringBuffer = new StringBuffer();
            for (int i = 0; i < theFields.size(); i++) {
                if (i > 0) {
                    iStringBuffer.append("<FD>");
                }
                // Every field must be a String here, or the cast throws ClassCastException.
                iStringBuffer.append((String) theFields.elementAt(i));
            }
            return iStringBuffer.toString();
        } else {
            return "Record has no fields";
        }
    }
}
