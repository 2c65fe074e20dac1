/*
 * Wraps one DataItemInstance for the view and finds its display columns by reflection over
 * @displayField annotations on the instance's class and all its superclasses. getChildren wraps
 * each child in a new model that shares the same MetricTypeDao. getChildFields takes its columns
 * from the first child only, and getFields takes them from the wrapped instance. Both return
 * columns in three groups: descriptive fields, then single-value measures, then the sub fields of
 * list-typed measures, each group sorted by position.
 */
package com.lorlelin.raxa.discovery.view;

import com.lorlelin.raxa.common.model.displayField;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.MetricType;
import com.lorlelin.raxa.common.model.schema.dao.MetricTypeDao;

import java.lang.reflect.Field;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DataItemModel {

	private MetricTypeDao metricTypeDao;
	public String getName() {
		return object.getName();
	}

	DataItemInstance object;

	public DataItemModel(DataItemInstance pJAXBDataItem2, MetricTypeDao metricTypeDao) {

		this.object = pJAXBDataItem2;
		this.metricTypeDao=metricTypeDao;
	
	}

	public List<DataItemModel> getChildren() {
		List<DataItemModel> ls = new ArrayList<DataItemModel>();
		Iterable it = object.getChildren();
		// A null children iterable gives an empty list here, while getChildFields returns null for
		// the same case.
		if (it == null) {
			return ls;
		}
		for (Object o : it) {
			ls.add(new DataItemModel((DataItemInstance) o,metricTypeDao));
		}
		return ls;
	}

	public FieldModel[] getChildFields() {

		Iterable it = object.getChildren();
		if (it == null) {
			return null;
		}

		// fields are determined from the first child only
		for (Object o : it) {

			DataItemInstance obj = (DataItemInstance) o;

			return determineFields(obj);

		}
		// Reached only when the iterable is empty, so callers get null both for no children and
		// for a null iterable.
		return null;

	}

	private FieldModel[] determineFields(DataItemInstance object) {
		List<FieldModel> all = new ArrayList<FieldModel>();

		Class cl = object.getClass();
		
		// Walks from the runtime class up to Object so that annotated fields from superclasses are
		// included; subclass fields are collected first, which only matters for fields with equal
		// positions because Collections.sort is stable.
		do {

			Field[] fields = cl.getDeclaredFields();
			extractDisplayFields(fields, all,object);

			cl = cl.getSuperclass();

		} while (cl != null);

		List<FieldModel> descriptives = new ArrayList<FieldModel>();
		
		for (FieldModel fld : all) {
			if (!fld.measure()) {
				descriptives.add(fld);
			}
		}
		Collections.sort(descriptives);

		List<FieldModel> measures = new ArrayList<FieldModel>();
		for (FieldModel fld : all) {

			// Measures that have subtypes are left out here and replaced below by one sub field
			// per metric type, so a list-typed measure never appears as a column itself.
			if (fld.measure() && fld.subtitle() == null) {
				measures.add(fld);
			}
		}
		Collections.sort(measures);

		List<FieldModel> multiValueMeasures = new ArrayList<FieldModel>();

		for (FieldModel fld : all) {

			if (fld.measure() && fld.subtitle() != null) {

				for (FieldModel subFld : fld.getSubFields()) {
					multiValueMeasures.add(subFld);
				}
			}

		}
		// Every sub field compares by its parent's position, so all sub fields of one parent are
		// equal and the stable sort keeps them in metric-type order.
		Collections.sort(multiValueMeasures);

		all.clear();
		all.addAll(descriptives);
		all.addAll(measures);
		all.addAll(multiValueMeasures);
		
		return all.toArray(new FieldModel[0]);
	}

	private void extractDisplayFields(Field[] fields, List<FieldModel> all, DataItemInstance object) {

		for (Field fld : fields) {

			displayField proxy = fld.getAnnotation(displayField.class);

			if (proxy != null && proxy.enabled()) {
				Class cl = fld.getType();
				List<MetricType> subTypes=null;
				// list-typed fields are multi-value measures with one sub field per metric type
				if (cl.isAssignableFrom(List.class)){
					// Metric types are looked up by the field's name, and a non-null result makes
					// MainFieldModel bind to the BySubType getter.
					subTypes=metricTypeDao.getMetricTypesByType(fld.getName());				
				}
				all.add(new MainFieldModel(proxy, fld, subTypes));

			}
		}
	}
	public FieldModel[] getFields() {
		return determineFields(object);
	}



	/**
	 * Returns the value of the given field for the data item
	 * 
	 * @param data
	 * @param df
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static Object getFieldAccessMethod(DataItemInstance data, FieldModel df) throws IllegalArgumentException, IllegalAccessException {
		return df.getData(data);
	}



	static Map<displayField.Style, Format> hmFormats = new HashMap<displayField.Style, Format>();

	public Number getMeasure(FieldModel currentSizeCategory) {

		// A non-numeric value throws ClassCastException, and a null value is returned as null.
		return (Number) currentSizeCategory.getData(object);

	}

	public String getDataClass() {

		return object.getClass().getName();

	}

}
