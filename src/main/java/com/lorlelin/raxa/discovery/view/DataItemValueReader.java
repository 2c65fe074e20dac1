/*
 * Supplies the color (X), size (Y) and visibility (Z) numbers of data items, each read from one
 * field chosen from a candidate list per axis. setXCategory, setYCategory and setZCategory replace
 * a list with a single field and reset its index. setOptimalX, setOptimalY and setOptimalZ keep
 * the list and instead point the index at the field with the best coverage over the given items.
 * Every value is read through FieldModel.getData on the item cast to DataItemInstance.
 */
package com.lorlelin.raxa.discovery.view;

import com.lorlelin.raxa.common.model.schema.DataItemInstance;

import java.util.Comparator;
import java.util.List;

public class DataItemValueReader<T> extends ValueReader {

	private List<FieldModel> categories;
	List<FieldModel> currentSizeCategory;
	private List<FieldModel> currentColorCategory;
	private List<FieldModel> currentVisibilityCategory;
	private int sizeIdx = 0;
	private int colorIdx = 0;
	private int visibilityIdx = 0;

	public DataItemValueReader(List<FieldModel> pCategories, List<FieldModel> defaultSize, List<FieldModel> defaultColor, List<FieldModel> defaultVisibility) {
		categories = pCategories;

		// The default lists are stored by reference, and the category setters clear and refill
		// them, so the caller's lists change too.
		this.currentSizeCategory = defaultSize;

		this.currentColorCategory = defaultColor;

		this.currentVisibilityCategory = defaultVisibility;

	}

	@Override
	public List<DataItemInstance> getChildren(Object values) {

		return data(values).getChildren();
	}

	public Number getX(Object value) {

		// A null value becomes 0; an empty color list makes get throw IndexOutOfBoundsException,
		// unlike getZ, which checks for an empty list.
		Number res = (Number) currentColorCategory.get(this.colorIdx).getData(data(value));

		return res == null ? 0 : res;
	}

	public Number getZ(Object value) {
		// With no visibility field the result is null rather than 0.
		if (currentVisibilityCategory.size() == 0)
			return null;

		Number res = (Number) currentVisibilityCategory.get(this.visibilityIdx).getData(data(value));

		return res == null ? 0 : res;
	}

	DataItemInstance data(Object value) {
		return (DataItemInstance) value;
	}

	public Number getY(Object value) {

		Number res = (Number) currentSizeCategory.get(sizeIdx).getData(data(value));

		return res == null ? 0 : res;
	}

	class Cmp implements Comparator<Object> {

		public int compare(Object o1, Object o2) {
			// Compares sizes after truncation to long, so 1.2 and 1.9 compare as equal.
			long thisVal = getY(o1).longValue();
			long anotherVal = getY(o2).longValue();
			return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
		}
	}

	

	public Object getMessage(Object value) {
		return "Object:" + data(value).getName() + ", Color: " + getX(value) + ", Size: " + getY(value);
	}

	public List<FieldModel> getCategories() {

		return categories;
	}

	public Comparable getValue(FieldModel sortField, Object o1) {
		// A value that is not Comparable makes the cast throw ClassCastException.
		return (Comparable) sortField.getData(data((DataItemInstance) o1));
	}

	public void setXCategory(FieldModel category) {
		currentColorCategory.clear();

		currentColorCategory.add(category);
		colorIdx = 0;

	}

	public void setYCategory(FieldModel category) {
		currentSizeCategory.clear();
		currentSizeCategory.add(category);
		sizeIdx = 0;
	}

	@Override
	public void setZCategory(FieldModel category) {
		currentVisibilityCategory.clear();
		currentVisibilityCategory.add(category);
		visibilityIdx = 0;
	}

	public void setOptimalY(List items) {

		// After setYCategory the list holds one field, so this then returns 0.
		sizeIdx = calOptimalMetric(items, currentSizeCategory);
	}

	public void setOptimalX(List items) {

		colorIdx = calOptimalMetric(items, currentColorCategory);

	}

	public void setOptimalZ(List items) {

		visibilityIdx = calOptimalMetric(items, currentVisibilityCategory);

	}

	// picks the index of the field with the most non-null (and preferably positive) values
	private static int calOptimalMetric(List items, List<FieldModel> list) {
		int[] counts = new int[(list.size())];
		for (Object o : items) {
			for (int i = 0; i < counts.length; i++) {

				Object val = list.get(i).getData((DataItemInstance) o);

				// The value is compared as a double, so fractions such as 0.5 and large values
				// such as 40000 count as positive.
				if (val != null && val instanceof Number && ((Number) val).doubleValue() > 0)
					counts[i] += 2;
				// Together with the branch above, a positive number scores 3 and any other
				// non-null value scores 1; for example, values 5 and null give 3, while values 0
				// and -1 give 2.
				if (val != null)
					counts[i]++;

			}
		}
		int maxSizeIdx = 0;
		for (int i = 0; i < counts.length; i++) {
			// The strict comparison keeps the earliest index on a tie, and an empty field list
			// returns 0.
			maxSizeIdx = counts[i] > counts[maxSizeIdx] ? i : maxSizeIdx;
		}
		return maxSizeIdx;
	}
}
