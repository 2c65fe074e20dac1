/*
 * Records a new, changed or deleted scored object, optionally with its previous state. Sensitivity
 * scoring is forwarded to the current object only.
 */
package com.lorlelin.raxa.common;

public class SecurityEvent {
	SecurityScore mObjectPrevious;
	SecurityScore mObject;
	int mType;
	
	public static final int NEW			= 0;
	public static final int CHANGE		= 1;
	public static final int DELETE		= 2;
	
	public SecurityEvent(int pType, SecurityScore pObject, SecurityScore pObjectPrevious){
		mType 			 = pType;
		mObject			 = pObject;
		mObjectPrevious	 = pObjectPrevious;
	}
	
	public SecurityEvent(int pType, SecurityScore pObject){
		// The two-argument form records no previous state.
		this(pType,pObject,null);
		mObjectPrevious	 = null;
	}
	
	public void scoreObjectSensitivity(PatternCollection pPatterns){
		mObject.scoreObjectSensitivity(pPatterns);
	}

	public String toString(){
		switch (mType){
		case SecurityEvent.NEW:
			return mObject.toString()+" created";
		case SecurityEvent.CHANGE:
			return mObject.toString()+" changed";
		case SecurityEvent.DELETE:
			return mObject.toString()+" deleted";
		// A type outside NEW, CHANGE and DELETE still prints, marked as unknown.
		default:
			return mObject.toString()+" has unknown type";
		}
	}
}
