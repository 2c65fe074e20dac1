/*
 * Supplies "discovery" as the property group, so discovery settings such as the batch sizes are
 * read from that group.
 */
package com.lorlelin.raxa.discovery.impl;

import com.lorlelin.raxa.common.Properties;

import org.springframework.stereotype.Service;

@Service("discoveryProperties")
public class DiscoveryPropertiesImpl extends Properties {

	@Override
	protected String getPropertyGroupName() {
		return "discovery";
	}
}
