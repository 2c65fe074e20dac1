/*
 * Defines the privilege vocabulary (Privilege), the secured resources (AppObject) with the
 * privileges each can be granted, and helpers that group resources by module prefix. Resources
 * built with true are app scoped and report only ANY; the rest carry their own privilege list. The
 * two static caches are filled on first use and then returned as they are, so later callers share
 * the same set instances.
 */
package com.lorlelin.raxa.common.security;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Privileges {

	/**
	 * Declaration order matters: the TreeSet-based helpers below sort privileges by it, with VIEW
	 * first and ALL last.
	 */
	public enum Privilege {

		VIEW, // read
		ADD, // create
		EDIT, // edit
		DELETE, // delete
		EXECUTE,
		ANY,
		ALL;
		
		public String getName() {
			return this.toString();	
		}

		public String getType() {
			return this.toString();
		}	
	}

	
	public enum AppObject {
		
	/*	
	 * The first three are app level, i.e. they are not available in the UI for granting to individual groups or users.
	 */
		
		CMN_APP(true),
		DSC_APP(true),
		OBF_APP(true),

		/** 
		 * Common Module
		 */
		CMN_SCHEDULE(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT), 
		CMN_USER(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT), 
		CMN_DATASOURCE(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT), 
		CMN_EVENT_MONITOR(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT), 
		CMN_REPOSITORY(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		CMN_ROLE(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		CMN_DATASOURCE_ACCOUNT(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		CMN_USER_ACCOUNT(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		CMN_SECURITY_ROLE(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		CMN_FILE(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		
		/**
		 * DSC Module
		 */
		DSC_RULE(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT), 
		DSC_CATEGORY(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		DSC_SCAN(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT, Privilege.EXECUTE),
		DSC_REPORT(Privilege.VIEW),
		DSC_CLASSIFICATION(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		DSC_TASK(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT, Privilege.EXECUTE),
		DSC_PATTERN(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		DSC_METADATA_PATTERN(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		DSC_WEIGHTED_RELATIONSHIP(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		DSC_PATTERN_COLLECTION(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT),
		
		/**
		 * Obfuscation Module
		 */
 		OBF_RULE(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT), 
		OBF_JOB(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT, Privilege.EXECUTE),
		OBF_TASK(Privilege.VIEW, Privilege.ADD, Privilege.DELETE, Privilege.EDIT, Privilege.EXECUTE);

		/**
		 * The privilege-list constructor leaves this false. The boolean constructor leaves
		 * privileges null instead, and getPrivileges covers that case.
		 */
		boolean isAppScope;
		Privilege[] privileges;
		
		public String getName() {
			return this.toString();	
		}

		AppObject(boolean isAppScope) {
			this.isAppScope = isAppScope;
		}
		
		AppObject(Privilege ...privileges) {
			this.privileges = privileges;
		}
		
		public boolean isAppScoped() {
			return isAppScope;
		}
		
		/**
		 * App-scoped constants never read their null array here. For example, DSC_APP returns
		 * {ANY}, while DSC_REPORT returns {VIEW}.
		 */
		public Privilege[] getPrivileges() {
			if(this.isAppScoped()){
				return new Privilege[]{Privilege.ANY};
			}
			return privileges;
		}
		
	}

	public enum Module {
		CMN, DSC, OBF;
	}
	
	private static Map<String,Set<AppObject>> appObjectGroupMap = new HashMap<String, Set<AppObject>>();
	
	/**
	 * Groups resources by the first three letters of the name. For example, DSC_TASK gives "DSC",
	 * which also matches the app-scoped DSC_APP. The result is cached per prefix and sorted in
	 * declaration order.
	 */
	public static Set<AppObject> getAllAppObjectsOfModule( AppObject appObject) {
		String group = appObject.toString().substring(0,3);
		if(appObjectGroupMap.containsKey(group)){
			return appObjectGroupMap.get(group);
		}		
		Set<AppObject> returnList = new TreeSet<AppObject>();
		for(AppObject object : AppObject.values()) {
			if(object.toString().startsWith(group)){
				returnList.add(object);
			}
		}
		appObjectGroupMap.put(group, returnList);
		return returnList;
	}
	
	public static AppObject[] getAllResources(){
		return AppObject.values();
	}

	public static Collection<Privilege> getPrivilegesForAppObject(AppObject appObject){
		// The TreeSet orders privileges by Privilege declaration rather than by the constructor
		// list. For example, DSC_TASK gives VIEW, ADD, EDIT, DELETE, EXECUTE.
		return new TreeSet<Privilege>(Arrays.asList( appObject.getPrivileges()));
	}

	private static Set<AppObject> allAppObjectsForUI;
	
	/**
	 * The set is built on the first call and leaves out the three app-scoped constants. Later
	 * calls skip the loop and return that stored set.
	 */
	public static Set<AppObject> getAllAppObjectsForUI() {
		Set<AppObject> allAppObjectsSet = new TreeSet<AppObject>();
		if(allAppObjectsForUI == null ) {
			for(AppObject appObject :  AppObject.values()){
				if(!appObject.isAppScoped()){
					allAppObjectsSet.add(appObject);
				}
			}
			allAppObjectsForUI =  allAppObjectsSet;
		}
		return allAppObjectsForUI;
	}
}
