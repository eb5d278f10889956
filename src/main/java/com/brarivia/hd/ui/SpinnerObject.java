/*
 * Pairs a display label with a value for a spinner, so the widget shows the label while equality
 * uses only the value. The static helpers find the index of an item by its value.
 */
package com.brarivia.hd.ui;

import android.widget.Adapter;
import android.widget.Spinner;

public class SpinnerObject<T> {
    public String label;
    public T value;
    public SpinnerObject(String label, T value) {
        this.label = label;
        this.value = value;
    }
	public boolean equals(Object o) {
	    if( o instanceof SpinnerObject )
	    	return ((SpinnerObject)o).value.equals(value);
	    return value.equals(o);
	}
	public String toString() {
	    return label;
	}

	/**
	 * Returns 0 for a null value and -1 when nothing matches; items that are not SpinnerObjects
	 * are skipped, and the first match wins.
	 */
	public static int getPosition(Adapter adapter, Object value) {
		if (value == null) return 0;
		int count = adapter.getCount();
		for(int i=0; i<count; i++) {
			Object o = adapter.getItem(i);
			if (o instanceof SpinnerObject) {
				if (value.equals(((SpinnerObject)o).value)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int getPosition(Spinner spinner, Object value) {
		if (value == null) return 0;
		int count = spinner.getCount();
		for(int i=0; i<count; i++) {
			Object o = spinner.getItemAtPosition(i);
			if (o instanceof SpinnerObject) {
				if (value.equals(((SpinnerObject)o).value)) {
					return i;
				}
			}
		}
		return -1;
	}
}
