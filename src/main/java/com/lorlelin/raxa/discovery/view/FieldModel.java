/*
 * Describes one display column of a data item: whether it is a measure, its title, its default
 * axis roles, how its value is read and formatted from a DataItemInstance, and, for multi-value
 * measures, its metric subtypes and per-subtype sub fields. It extends Comparable so that columns
 * can be sorted into display order.
 */
package com.lorlelin.raxa.discovery.view;

import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.MetricType;

import java.util.List;

public interface FieldModel extends Comparable {


	boolean measure();

	MetricType[] subtitle();

	boolean defaultColor();

	boolean defaultSize();
	
	boolean defaultVisibility();

	String title();

    Object getData(DataItemInstance model);

    List<FieldModel> getSubFields();

	String getFormattedData(DataItemInstance model);

	
}
