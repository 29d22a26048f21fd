/*
 * Lets response models expose their item list through one untyped getter, and makes them
 * serializable.
 */
package com.galdanex.model;

import java.io.Serializable;
import java.util.List;

public interface ListEntity extends Serializable {

	public abstract List<?> getList();

}
