/*
 * Turns a column and a sort direction into a short order code, for example VALUE2 with DESCENDING
 * gives 2d.
 */
package com.ixvofen.nextrank;

/*
 * Builds the order string: column number followed by "a" (ascending) or "d" (descending).
 */
public class NextRankOrder {
	static final int COLUMN_VALUE1 = 1;
	static final int COLUMN_VALUE2 = 2;
	static final int COLUMN_VALUE3 = 3;

	static final int SORT_ASCENDING = 0;
	static final int SORT_DESCENDING = 1;

	public static enum COLUMN {
		VALUE1, VALUE2, VALUE3
	}

	public static enum SORT {
		ASCENDING, DESCENDING
	}

	COLUMN _column;
	SORT _sort;

	public COLUMN getColumn() {
		return _column;
	}

	public void setColumn(COLUMN column) {
		_column = column;
	}

	public SORT getSort() {
		return _sort;
	}

	public void setSort(SORT sort) {
		_sort = sort;
	}

	public NextRankOrder(COLUMN column, SORT sort) {
		_column = column;
		_sort = sort;
	}

	public String getOrderString() {
		String orderString = "";

		// Switching on a null enum throws NullPointerException, so both column and sort must be
		// set before calling; neither the constructor nor the setters reject null.
		switch (_column) {
		case VALUE1:
			orderString = String.valueOf(COLUMN_VALUE1);
			break;
		case VALUE2:
			orderString = String.valueOf(COLUMN_VALUE2);
			break;
		case VALUE3:
			orderString = String.valueOf(COLUMN_VALUE3);
			break;
		}

		switch (_sort) {
		case ASCENDING:
			orderString += "a";
			break;
		case DESCENDING:
			orderString += "d";
			break;
		}

		return orderString;
	}
}
