/*
 * Plain holder of a unit's number, name and studied flag.
 */
package com.kk.kkyuwen.entity;

public class Unit {

    public int mUnitNumber;
    public String mUnitName;

    public boolean mUnitStudied;
}
