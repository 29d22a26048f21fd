/*
 * Adds no fields, so it carries only what HuigouV1BaseResponse declares.
 */
package com.data.response;

import java.io.Serializable;

public class HuigouV1SMSVerifyCodeGetResponse extends HuigouV1BaseResponse implements Serializable
{
}
