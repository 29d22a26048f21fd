/*
 * Carries one sign-in result cell from a response. The cell holds a double jifenbao value and an
 * int day count.
 */
package com.galdanex.model;

public class MySignModel extends BaseModel {

	private static final long serialVersionUID = -8868508040021427421L;

	private MySignCell data;

	public MySignCell getData() {
        return data;
    }
 
    public void setData(MySignCell data) {
        this.data = data;
    }

	/**
	 * MySignCell is an inner, non-static class, so creating one requires an enclosing MySignModel
	 * instance.
	 */
	public class MySignCell {
		private double jifenbao;
		private int days;
		public double getJifenbao() {
			return jifenbao;
		}
		public void setJifenbao(double jifenbao) {
			this.jifenbao = jifenbao;
		}
		public int getDays() {
			return days;
		}
		public void setDays(int days) {
			this.days = days;
		}
	}
}
