package com.galdanex.utils;

/**
 * Error reports of failed requests, sent to the app's log service as the current program does.
 */
public class TLog extends com.galdanex.fanli.utils.TLog {
}
