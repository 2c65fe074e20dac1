/*
 * Records that a scored object was created, changed or deleted, optionally holding its previous
 * version. Sensitivity scoring is handed to the current object only, and toString reports the
 * object with a verb chosen by the event type.
 */
package com.lorlelin.raxa.discovery.controller.scanner;

import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.SecurityScore;

/**
 * Event indicating that an object was created, changed or deleted,
 * holding the new and previous versions of the object.
 */
public class SecurityEvent {

    /**
     * mObject is the current version and must be non-null for scoring and toString.
     * mObjectPrevious is null when the two-argument constructor is used.
     */
    SecurityScore mObjectPrevious, mObject;
    int mType;
    /**
     * Type codes. Any other int is still accepted and printed as "has unknown type".
     */
    public static final int NEW = 0, CHANGE = 1, DELETE = 2;

    public SecurityEvent(int pType, SecurityScore pObject, SecurityScore pObjectPrevious) {
        mType = pType;
        mObject = pObject;
        mObjectPrevious = pObjectPrevious;
    }

    public SecurityEvent(int pType, SecurityScore pObject) {
        this(pType, pObject, null);
        mObjectPrevious = null;
    }

    /**
     * Scores only the current object; the previous version is not rescored.
     */
    public void scoreObjectSensitivity(PatternCollection pPatterns) {
        this.mObject.scoreObjectSensitivity(pPatterns);
    }

    @Override
    public String toString() {
        switch (mType) {
            case NEW:
                return mObject.toString() + " created";
            case CHANGE:
                return mObject.toString() + " changed";
            case DELETE:
                return mObject.toString() + " deleted";
            default:
                return mObject.toString() + " has unknown type";
        }
    }
}
