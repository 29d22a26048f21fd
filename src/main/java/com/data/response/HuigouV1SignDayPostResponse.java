/*
 * Same shape as the sign-day GET response: one HuigouV1SignDayModel in data, made Serializable.
 */
package com.data.response;

import com.data.model.HuigouV1SignDayModel;

import java.io.Serializable;

public class HuigouV1SignDayPostResponse extends HuigouV1BaseResponse implements Serializable
{
    public HuigouV1SignDayModel data;
}
