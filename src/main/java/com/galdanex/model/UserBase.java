/*
 * Carries one UserBaseCell as its data payload, read and written through plain accessors.
 */
package com.galdanex.model;

public class UserBase extends BaseModel {

	private UserBaseCell data;

	public UserBaseCell getData() {
        return data;
    }
 
    public void setData(UserBaseCell data) {
        this.data = data;
    }
}
