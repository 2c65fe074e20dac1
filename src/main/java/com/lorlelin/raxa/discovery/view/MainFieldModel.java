/*
 * Binds a @displayField annotation to a public getter on the data item class, then reads, formats
 * and orders column values through that getter. A field without subtypes uses a no-argument getter
 * named from the field. A field with subtypes uses the matching BySubType(String) getter, and
 * getSubFields wraps each subtype in an inner SubFieldModel that calls it with the subtype name.
 * Formats are built from the annotation's style and custom pattern and cached in a synchronized
 * static map. Reflection failures are rethrown as MainFieldModelException.
 */
package com.lorlelin.raxa.discovery.view;

import com.lorlelin.raxa.common.exception.MainFieldModelException;
import com.lorlelin.raxa.common.model.displayField;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.MetricType;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MainFieldModel implements Comparable, FieldModel {

	private static Logger logger = LoggingService.getLogger(MainFieldModel.class);

	class SubFieldModel implements FieldModel {

		public SubFieldModel(MainFieldModel fm, String subFieldName) {
			this.fm = fm;
			this.subFieldName = subFieldName;
		}

		MainFieldModel fm;

		String subFieldName;

		@Override
		public int compareTo(Object o) {

			// The argument is cast to SubFieldModel, so comparing a sub field with a
			// MainFieldModel throws ClassCastException.
			return fm.df.position() - ((SubFieldModel) o).fm.df.position();

		}

		@Override
		public boolean defaultColor() {

			return fm.defaultColor();
		}

		@Override
		public boolean defaultSize() {

			return fm.defaultSize();
		}

		@Override
		public Object getData(DataItemInstance model) {

			return fm.getSubTypeData(model, this.subFieldName);

		}

		@Override
		public List<FieldModel> getSubFields() {

			return null;
		}

		@Override
		public boolean measure() {

			return fm.measure();
		}

		@Override
		public MetricType[] subtitle() {

			return null;
		}

		@Override
		public String title() {

			return this.subFieldName;
		}

		public String toString() {

			return fm.title() + "." + this.title();
		}

		@Override
		public String getFormattedData(DataItemInstance val) {

			if (val == null)

				return df.nullValue();

			return formatValue(getData(val));

		}

		@Override
		public boolean defaultVisibility() {
			return fm.defaultVisibility();
		}

		
	}

	private Method access;

	public MainFieldModel(displayField df, Field fld, List<MetricType> subTypes) {

		this.df = df;
		this.fld = fld;
		// A null subTypes is what makes subtitle() return null and causes determineFields to treat
		// the column as single-valued.
		if (subTypes != null)
			this.subTypes = subTypes.toArray(new MetricType[subTypes.size()]);

		try {

		// getter is getXxx(), or getXxxBySubType(String) for multi-value fields
		this.access = fld.getDeclaringClass().getMethod("get" + StringUtil.initCapitalize(fld.getName()) + (subTypes == null ? "" : "BySubType"),(subTypes == null ? null : new Class[]{String.class}));
		
		} catch (Exception e) {

			if (logger.isLoggable(Level.INFO)){
				logger.info("method get" + StringUtil.capitalize(fld.getName()) + " does not exist for class "
					+ fld.getDeclaringClass());
			}
				// A missing getter fails construction, which aborts field discovery for the whole
				// item class.
				throw new MainFieldModelException(e);
		}

		
	}

	public MainFieldModel(displayField df, Method method, List<MetricType> subTypes) {
		this.df = df;
		this.fld = null;
		if (subTypes != null)
			this.subTypes = subTypes.toArray(new MetricType[subTypes.size()]);

		this.access = method;

	}

	displayField df;

	Field fld;

	MetricType[] subTypes;

	@Override
	public boolean measure() {
		return df.measure();
	}

	@Override
	public MetricType[] subtitle() {
		return subTypes;
	}

	@Override
	public boolean defaultColor() {

		return df.defaultColor();
	}

	@Override
	public boolean defaultSize() {

		return df.defaultSize();
	}
	@Override
	public boolean defaultVisibility() {

		return df.defaultVisibility();
	}

	@Override
	public String title() {

		return df.title();
	}

	@Override
	public Object getData(DataItemInstance data) {
		Object val = null;

		try {
			// Invokes with no arguments, so calling this on a field bound to a BySubType getter
			// throws; such fields are read through their sub fields.
			val = access.invoke(data);

		} catch (Exception e) {

			throw new MainFieldModelException(e);
		}

		return val;

	}

	@Override
	public int compareTo(Object o) {

		// Orders by annotation position; for example, positions 2 and 5 give -3.
		return df.position() - ((MainFieldModel) o).df.position();
	}

	public String toString() {

		return title();
	}

	@Override
	public List<FieldModel> getSubFields() {
		List<FieldModel> ls = new ArrayList<FieldModel>();

		// Iterating requires non-null subtypes, so this is only valid for fields built with a
		// subtype list.
		for (MetricType id : this.subtitle()) {

			ls.add(new SubFieldModel(this, id.getSubType()));
		}

		return ls;

	}

	public Object getSubTypeData(DataItemInstance data, String subFieldName) {
		Object val = null;

		try {

			val = access.invoke(data, subFieldName);

		} catch (Exception e) {

			throw new MainFieldModelException(e);
		}

		return val;

	}

	@Override
	public String getFormattedData(DataItemInstance val) {

		// A null item gives the annotation's nullValue text, while a null value read from an
		// existing item gives null.
		if (val == null)

			return df.nullValue();

		return formatValue(getData(val));

	}

	/**
	 * The cache is keyed by style and customFormat, so fields with the same style and different
	 * custom patterns each get their own format.
	 */
	static Map<String, Format> hmFormats = new HashMap<String, Format>();

	private String formatValue(Object val) {
		if (val == null)
			return null;

		Format fm = null;

		if (df.format() != displayField.Style.NONE) {
			String key = df.format() + ":" + df.customFormat();
			// The lock makes the lookup and insertion one step, so threads sharing the static map
			// do not both insert for the same key.
			synchronized (hmFormats) {
				if ((fm = hmFormats.get(key)) == null) {

					fm = df.format().getCustomerFormat(df.customFormat());
					hmFormats.put(key, fm);
				}
			}
		}

		// Style NONE, or a null Format from getCustomerFormat, falls back to toString.
		if (fm != null)
			return fm.format(val);
		else
			return val.toString();
	}

}
