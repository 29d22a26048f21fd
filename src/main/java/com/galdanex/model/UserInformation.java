/*
 * Wraps one UserInformationCell as the response payload. The cell substitutes defaults for missing
 * text fields when they are read.
 */
package com.galdanex.model;

public class UserInformation extends BaseModel {

	private static final long serialVersionUID = 234359382874867566L;

	private UserInformationCell data;

	public UserInformationCell getData() {
        return data;
    }
 
    public void setData(UserInformationCell data) {
        this.data = data;
    }
}
