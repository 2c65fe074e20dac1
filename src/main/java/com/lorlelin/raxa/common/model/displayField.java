package com.lorlelin.raxa.common.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/**
 * Retained at runtime so that report and table code can read it by reflection from fields or
 * getters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface displayField {

	int position(); // order of display

	String title(); // field name to display

	boolean measure() default false; // when true allows property to be queried/viewed as
										// 'measure' in Reports.

	Axis axis() default Axis.NONE; // allowed querying of property axis along report
									// shape,

	public enum Axis {
		SIZE, COLOR, NONE
	}

	boolean enabled() default true; // allow enabled/disabled Entities/Properties to
									// selected in Report Query Designer. 'false' allows
									// property to queryed in 'disabled' state by default
									// before enabling.

	String customFormat() default "";

	// customFormat is a DecimalFormat or SimpleDateFormat pattern, used only with CUSTOM_NUMBER or
	// CUSTOM_DATE.
	Style format() default Style.NONE; // formatting style to apply for initial display
										// in Wizard/Query/Table

	public enum Style {
		/**
		 * Each call creates a new Format for the default locale. java.text formats are not
		 * thread-safe, so instances should not be shared across threads.
		 */
		SHORT_DATE {
			public Format getInstance() {
				return DateFormat.getDateInstance(DateFormat.SHORT);
			}
		},
		MEDIUM_DATE {
			public Format getInstance() {
				return DateFormat.getDateInstance(DateFormat.MEDIUM);
			}
		},
		LONG_DATE {
			public Format getInstance() {
				return DateFormat.getDateInstance(DateFormat.LONG);
			}
		},
		FULL_DATE {
			public Format getInstance() {
				return DateFormat.getDateInstance(DateFormat.FULL);
			}
		},
		INTEGER {
			public Format getInstance() {
				return NumberFormat.getIntegerInstance();
			}
		},
		CURRENCY {
			public Format getInstance() {
				return NumberFormat.getCurrencyInstance();
			}
		},
		PERCENT {
			public Format getInstance() {
				return NumberFormat.getPercentInstance();
			}
		},
		DEFAULT_NUMBER {
			public Format getInstance() {
				return NumberFormat.getNumberInstance();
			}
		},
		CUSTOM_NUMBER {
			public Format getInstance() {
				// The custom styles have no fixed format here; callers use getCustomerFormat with
				// the customFormat pattern instead.
				return null;
			}

			public Format getCustomerFormat(String format) {
				return new DecimalFormat(format);
			}
		},
		CUSTOM_DATE {
			public Format getInstance() {
				return null;
			}

			public Format getCustomerFormat(String format) {
				return new SimpleDateFormat(format);
			}
		},
		NONE {
			// Callers must handle a null Format from NONE and from the custom styles.
			public Format getInstance() {
				return null;
			}
		};

		public abstract Format getInstance();

		/**
		 * Only CUSTOM_NUMBER and CUSTOM_DATE build a format from the pattern. Every other style
		 * ignores it and returns getInstance().
		 */
		public Format getCustomerFormat(String format) {
			return getInstance();
		};
	};

	// Returns true if the selelction of the property is allowed in a table header/
	// property list.
	boolean subTypes() default false; // sub types of Entities. //ex: Encounter,Problem

	boolean defaultVisibility() default false;

	boolean defaultColor() default false; // allow default coloring to color by nominal
											// values(IDs) by default if no custom color

	boolean defaultSize() default false; // allow default sizing to value of numeric

	// nullValue has no default, so every use of the annotation must set it, along with position
	// and title.
	String nullValue(); // Value to display when the field is null, (Return nulls if no
						// default value set).
}
