/*
 * Holds a fixed column description made only from constructor flags and a name, with no access to
 * item data: getData returns null and there are no subtypes or sub fields. Instances sort by name.
 */
package com.lorlelin.raxa.discovery.view;

import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.MetricType;

import java.util.List;

public class SimpleFieldModel implements FieldModel {
	
	
	private boolean defColor;
	private boolean defSize;

	private boolean isMeasure;
	private String name;
	private boolean defVisibility;
	public SimpleFieldModel(boolean defColor, boolean defSize, boolean defVisibility, boolean isMeasure, String name) {
		
		this.defColor=defColor;
		this.defSize=defSize;
		this.defVisibility=defVisibility;
		
		this.isMeasure=isMeasure;
		this.name=name;
	}

	@Override
	public boolean defaultColor() {

		return defColor;
	}

	@Override
	public boolean defaultSize() {

		return defSize;
	}

	@Override
	public Object getData(DataItemInstance model) {

		return null;
	}

	@Override
	public List<FieldModel> getSubFields() {

		return null;
	}

	@Override
	public boolean measure() {

		return isMeasure;
	}

	@Override
	public MetricType[] subtitle() {

		return null;
	}

	@Override
	public String title() {

		return this.name;
	}

	@Override
	public int compareTo(Object o) {

		// The argument is cast to SimpleFieldModel, so comparing with a MainFieldModel throws
		// ClassCastException.
		return name.compareTo(((SimpleFieldModel)o).name);
	}

	@Override
	public String getFormattedData(DataItemInstance object) {

		// Formats the item itself through toString instead of a field value, because this model
		// reads no data.
		return object==null?null:object.toString();
	}

	@Override
	public boolean defaultVisibility() {
		
		return defVisibility;
	}
}
