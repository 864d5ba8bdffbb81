/*
 * Declares no methods; it only lets the classes that implement it be held together in collections
 * typed to it.
 */
package com.fenrodex.bo;

public interface IRPBOObject {
}
