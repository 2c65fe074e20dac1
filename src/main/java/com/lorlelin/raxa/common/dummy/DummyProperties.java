package com.lorlelin.raxa.common.dummy;

/**
 * These static final constants are inlined into the classes that read them, so changing one means
 * recompiling those classes. REPLACE_SCHEMA is not final and can be changed at run time.
 */
public class DummyProperties {

	/* All the entries in this class can control the flow in the application, 
	 * eg. to switch the system to/from dummy mode or to turn on/off certain services.
	 */
	public static final boolean processMonitorAlive = false;
	
	public static final boolean createDummyDataSource = false;  //If this is set to true, then we can have a DB to archive the exec report
	
	public static final int processMonitorInitProcess = 0;
			
	public static final int alertMonitorInitProcess = 0;
	
	
	/* A flag for switching On or OFF RELOAD/REPLACE mode 
	 * this flag decides whether the tables should be reloaded or not.
	 * If all the configuration tables already exists, and one only want to 
	 * try out some ETL jobs, then it is unnecessary to reload everything every time. 
	 * SWITCH it to FALSE, once all the tables are properly loaded..
	 */
	public static boolean REPLACE_SCHEMA = false;
	
	/* If this is set to true, the schema in the DB will be checked and not created everytime. 
	 * This is generally a development setting. There is execution time penalty when checking 
	 * schema entities. So in production, this should be off.
	 */
	public static final boolean CHECK_SCHEMA = false;

}
