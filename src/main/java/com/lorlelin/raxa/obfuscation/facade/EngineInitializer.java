/*
 * Contract for an engine: its availability, its initialization, and its directory and start
 * command.
 */
package com.lorlelin.raxa.obfuscation.facade;

public interface EngineInitializer
{

	public boolean isAvailable();

	public boolean doInitialize();

	public String getEngineDir();

	public String getEngineStartCmd();
}
