/*
 * Three-level shape. The reply holds stores; each Data holds a storeId, a storeName and its own
 * data array of Product entries; and each Product has an id, an int type and a title.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.chainShop: the merchant's stores and their products.
 */
public class MineRecordStore {
	private int error;
	private Data[] data;

	public int getError() {
		return error;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data {
		private String storeId;
		private String storeName;
		private Product[] data;

		public String getStoreId() {
			return storeId;
		}

		public String getStoreName() {
			return storeName;
		}

		public Product[] getData() {
			return data;
		}

		public static class Product {
			private int id;
			private int type;
			private String title;

			public int getId() {
				return id;
			}

			public int getType() {
				return type;
			}

			public String getTitle() {
				return title;
			}
		}
	}
}
