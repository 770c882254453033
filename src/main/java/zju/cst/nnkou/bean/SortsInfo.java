/*
 * Two-level tree like CirclesInfo. Each Sort has an id, a name and a data array of Child entries,
 * and each Child has an id and its childSort name.
 */
package zju.cst.nnkou.bean;

/**
 * Sorts with their child sorts, cached in the preferences under "sorts".
 */
public class SortsInfo {
	private Sort[] data;

	public Sort[] getData() {
		return data;
	}

	public static class Sort {
		private int sortId;
		private String sortName;
		private Child[] data;

		public int getSortId() {
			return sortId;
		}

		public String getSortName() {
			return sortName;
		}

		public Child[] getData() {
			return data;
		}
	}

	public static class Child {
		private int id;
		private String childSort;

		public int getId() {
			return id;
		}

		public String getChildSort() {
			return childSort;
		}
	}
}
