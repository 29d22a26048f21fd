/*
 * Lets any serializable result type expose its rows as a single list, whatever their element type.
 */
package com.data;

import java.io.Serializable;
import java.util.List;

public interface ListEntity extends Serializable {
    List<?> getList();
}
