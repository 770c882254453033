/*
 * Two-level tree. Each District has an id, a name and its own data array of Circle entries, and
 * each Circle has an id and a name, so a circle is always reached through its district.
 */
package zju.cst.nnkou.bean;

/**
 * Districts with their business circles, cached in the preferences under "circles".
 */
public class CirclesInfo {
	private District[] data;

	public District[] getData() {
		return data;
	}

	public static class District {
		private int districtId;
		private String districtName;
		private Circle[] data;

		public int getDistrictId() {
			return districtId;
		}

		public String getDistrictName() {
			return districtName;
		}

		public Circle[] getData() {
			return data;
		}
	}

	public static class Circle {
		private int id;
		private String circle;

		public int getId() {
			return id;
		}

		public String getCircle() {
			return circle;
		}
	}
}
