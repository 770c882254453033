/*
 * Wraps a response that carries an error code and an array of nested Circle records; each Circle
 * pairs a circle name with its id and a parent index, and only the nested Circle is Serializable.
 */
package zju.cst.nnkou.bean;

import java.io.Serializable;

public class HotCircle {
	private int error;
	private Circle[] data;
	
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public Circle[] getData() {
		return data;
	}
	public void setData(Circle[] data) {
		this.data = data;
	}


	/**
	 * Static nested class, so a Circle can be built and serialized without an enclosing HotCircle
	 * instance.
	 */
	public static class Circle implements Serializable {
		private static final long serialVersionUID = -7450803862748626280L;
		private int  parentIndex;
		private String circle;
		private int circleId;
		
		public String getCircle() {
			return circle;
		}
		public void setCircle(String circle) {
			this.circle = circle;
		}
		public int getCircleId() {
			return circleId;
		}
		public void setCircleId(int circleId) {
			this.circleId = circleId;
		}
		public int getParentIndex() {
			return parentIndex;
		}
		public void setParentIndex(int parentIndex) {
			this.parentIndex = parentIndex;
		}
		
		
	}
	
   
}
