package com.galdanex.fanli;

/**
 * This class is used to trigger DataBinding to create DatBinding Class
 */
public class DataBindingTriggerClass {

}
