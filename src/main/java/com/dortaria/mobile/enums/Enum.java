/*
 * Base for typesafe enumerations without language enums: each constant registers itself in a
 * vector owned by its subclass, and static lookups scan that vector by ordinal or name. Equality,
 * hashing and ordering depend only on the ordinal, and only between instances of exactly the same
 * class.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

/**
 * A superclass to provide enumeration-like functionality.
 * 
 */
public class Enum {

    private String name;
    private int ordinal;

    /**
     * Fields are set before the duplicate check so the exception can name the offending constant.
     * A duplicate throws during the subclass's static initialization, so that class fails to load;
     * a null vector, as when the vector field is declared after the constants, fails in
     * containsOrdinal.
     */
    protected Enum(Vector values, String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;

        if (containsOrdinal(values, ordinal) || containsName(values,name)) {
            throw new IllegalArgumentException("Enumeration '"
                                                + name
                                                + "' with ordinal "
                                                + ordinal
                                                + " has duplicate name or ordinal");
        }

        values.addElement(this);
    }

    protected boolean containsOrdinal(Vector v, int ordinal) {
        boolean z = false;

        for (int i = 0; i < v.size(); i++) {
            Enum e = (Enum) v.elementAt(i);
            if (e.ordinal == ordinal) {
                z = true;
                break;
            }
        }
        return z;
    }

    protected boolean containsName(Vector v, String name) {
        boolean z = false;

        for (int i = 0; i < v.size(); i++) {
            Enum e = (Enum) v.elementAt(i);
            // Calls equals on the stored name, so a null argument never matches.
            if (e.name.equals(name)) {
                z = true;
                break;
            }
        }
        return z;
    }

    protected static Enum get(Vector values, int ordinal) {
        for (int i = 0; i < values.size(); i++) {
            Enum e = (Enum) values.elementAt(i);
            if (e.ordinal == ordinal) {
                return e;
            }
        }
        // Reached after a full scan finds nothing, so callers get an exception, never null.
        throw new IllegalArgumentException("Ordinal " + ordinal + " not known");
    }

    protected static Enum get(Vector values, String name) {
        for (int i = 0; i < values.size(); i++) {
            Enum e = (Enum) values.elementAt(i);
            if (e.name.equals(name)) {
                return e;
            }
        }
        throw new IllegalArgumentException("Name '" + name + "' not known");
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return getName();
    }

    /**
     * Equal when the ordinals match.
     */
    public final boolean equals(Object o) {
        // Null or another class is never equal.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        // compareTo cannot throw here because the null and class checks above have already passed.
        return (compareTo(o) == 0) ? true : false;
    }

    /**
     * Based on the ordinal.
     */
    public final int hashCode() {
        // Matches equals, which likewise looks only at the ordinal.
        return ordinal;
    }

    /**
     * Compares ordinals; throws ClassCastException for null or a different class.
     */
    public final int compareTo(Object o) {
        if (o == null) {
            throw new ClassCastException("object is null");
        }
        if (o.getClass() != getClass()) {
            throw new ClassCastException();
        }
        Enum e = (Enum) o;

        // Gives the other constant's ordinal minus this one, so comparing ordinal 1 against
        // ordinal 4 returns 3; zero means equal.
        return e.ordinal - ordinal;
    }
}
