/*
 * Exposes the device calendar to Hippy scripts through one entry point that takes a JSON string
 * naming a method and its params. callMethodChannel parses that string and hands the params object
 * to one handler. Each handler checks its inputs and the WRITE_CALENDAR grant, then queries,
 * inserts into or deletes from the Android calendar provider through the Activity's
 * ContentResolver. Calendar and event handlers build the same kind of parameterized WHERE clause
 * from whichever filters are present. Results go back on the supplied promise through
 * CallBackUtil, with ids and row counts sent as strings. createEvent may create a calendar on the
 * way, and can add a reminder for the new event in the same call.
 */
package com.galdanex.fanli.hippy.module.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.permissionx.guolindev.PermissionX;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The name given here is the one scripts use to reach this module, so renaming it breaks callers
 * that use the current name.
 */
@HippyNativeModule(name = "xllCalendarModule")
public class XLCalendarModule extends HippyNativeModuleBase {

    public static final String        TAG            = XLCalendarModule.class.getSimpleName();
    private             String        title;
    private             String        content;
    private             String        offset;
    private             String        start;
    private             String        end;
    private             Activity      mActivity;
    private             Promise       promise;

    private static final String CALENDARS_NAME         = "huigou";
    /**
     * The account name and type below are attached as query parameters on the sync-adapter insert
     * URI in createCalendar and createEvent; the new row's own account columns come from its
     * ContentValues instead.
     */
    private static final String CALENDARS_ACCOUNT_NAME = "huigou";
    private static final String CALENDARS_ACCOUNT_TYPE = "com.galdanex.huigou";
    private static final String CALENDARS_DISPLAY_NAME = "huigou";

    /**
     * Base URI for calendar inserts; both handlers that create calendars extend it with
     * sync-adapter query parameters.
     */
    private static final String CALENDAR_URL         = "content://com.android.calendar/calendars";
    private static final String CALENDAR_EVENT_URL   = "content://com.android.calendar/events";
    private static final String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * Column order matters: index 0 must stay _ID because result rows read it with getLong(0), and
     * only the columns from index 1 on are copied by name into the JSON output.
     */
    public static final String[] CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT};

    /**
     * Same layout rule as CALENDAR_PROJECTION: _ID first, then the title and the start and end
     * times, which queryEvent copies into its results keyed by column name.
     */
    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND
    };

    /**
     * Takes the Activity from the engine's global configs. The engine must be configured with an
     * Activity, since the cast fails for any other Context. Every provider call and permission
     * check goes through this reference.
     */
    public XLCalendarModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    /**
     * Single script entry point: msg must be a JSON object such as
     * {"method":"queryEvent","params":{...}}. Text that fails to parse, or parses to null, gets a
     * format error and nothing else runs. The params object is passed on as-is; when it is missing
     * the handler receives null and answers with its own error.
     */
    @HippyMethod(name = "callMethodChannel")
    public void callMethodChannel(int type, String msg, Promise promise) {
        JSONObject jsonObject;
        try {
            jsonObject = JSONObject.parseObject(msg);
            if (jsonObject == null) throw new IllegalArgumentException();
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        // Written for each well-formed message before the method name is checked, so even an
        // unknown method sets this flag.
        KVConfig.encode("calendar","true");

        // A missing method key yields null, which matches no branch and falls through to the
        // not-applicable error.
        String methodName = jsonObject.getString("method");

        if ("createCalendar".equals(methodName)) {
            createCalendar(jsonObject.getJSONObject("params"), promise);

        } else if ("queryCalendar".equals(methodName)) {
            queryCalendar(jsonObject.getJSONObject("params"), promise);

        } else if ("removeCalendar".equals(methodName)) {
            removeCalendar(jsonObject.getJSONObject("params"), promise);

        } else if ("createEvent".equals(methodName)) {
            createEvent(jsonObject.getJSONObject("params"), promise);

        } else if ("queryEvent".equals(methodName)) {
            queryEvent(jsonObject.getJSONObject("params"), promise);

        } else if ("removeEvent".equals(methodName)) {
            removeEvent(jsonObject.getJSONObject("params"), promise);

        } else if ("createReminder".equals(methodName)) {
            createReminder(jsonObject.getJSONObject("params"), promise);

        } else if ("queryReminder".equals(methodName)) {
            queryReminder(jsonObject.getJSONObject("params"), promise);

        } else if ("removeReminder".equals(methodName)) {
            removeReminder(jsonObject.getJSONObject("params"), promise);

        } else {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "method not applicable");
        }
    }

    /**
     * Checks only the WRITE_CALENDAR grant and never asks the user for it; the read-only handlers
     * are gated on this same permission. On false the error has already been sent on the promise,
     * so callers just return without sending anything else.
     */
    public boolean hasPermission(Promise promise) {
        if (!PermissionX.isGranted(mActivity, Manifest.permission.WRITE_CALENDAR)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "没有授权");
            return false;
        }
        return true;
    }

    /**
     * Finds calendars that match the title and account fields and returns them, or creates one
     * when none match. calendarTitle is required; color, accountName, calendarName, accountType
     * and ownerAccount fall back to local defaults. Success carries either {id} for a new calendar
     * or an array of existing matches, so callers must handle both shapes.
     */
    public void createCalendar(JSONObject options, Promise promise) {
        if (options == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "options should not be none");
            return;
        }
        String calendarTitle = options.getString("calendarTitle");
        if (StringUtils.isEmpty(calendarTitle)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "calendarTitle  不能为空");
            return;
        }
        if (!hasPermission(promise)) {
            return;
        }
        String color = "#FF6242";
        if (!StringUtils.isEmpty(options.getString("color"))) {
            color = options.getString("color");
        }
        // A color without a leading # gets one, so "FF6242" and "#FF6242" both reach
        // Color.parseColor as "#FF6242".
        if (!color.startsWith("#")) {
            color = "#" + color;
        }

        // These defaults serve both as lookup filters and as the values of the inserted row, so
        // repeated calls with the same title and no account fields find the calendar made by the
        // first call instead of adding another.
        String calendarAccountName = "account_name_local";
        if (!StringUtils.isEmpty(options.getString("accountName"))) {
            calendarAccountName = options.getString("accountName");
        }
        String calendarName = "calendar";
        if (!StringUtils.isEmpty(options.getString("calendarName"))) {
            calendarName = options.getString("calendarName");
        }
        String calendarAccountType = "LOCAL";
        if (!StringUtils.isEmpty(options.getString("accountType"))) {
            calendarAccountType = options.getString("accountType");
        }
        String calendarOwnerAccount = "owner_account_local";
        if (!StringUtils.isEmpty(options.getString("ownerAccount"))) {
            calendarOwnerAccount = options.getString("ownerAccount");
        }

        // Each present filter adds one parenthesized equality joined with AND, and its value goes
        // into args in the same order. With title "Work" and the defaults this gives
        // ((CALENDAR_DISPLAY_NAME = ?) AND (ACCOUNT_NAME = ?) AND (OWNER_ACCOUNT = ?)) with args
        // [Work, account_name_local, owner_account_local].
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("(");
        if (!StringUtils.isEmpty(calendarTitle)) {
            where.append("(");
            where.append(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
            where.append(" = ?");
            where.append(")");
            args.add(calendarTitle);
        }
        if (!StringUtils.isEmpty(calendarAccountName)) {
            // args.size() tells whether an earlier condition was added, so AND is only placed
            // between conditions and never at the start.
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Calendars.ACCOUNT_NAME);
            where.append(" = ?");
            where.append(")");
            args.add(calendarAccountName);
        }
        if (!StringUtils.isEmpty(calendarOwnerAccount)) {
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Calendars.OWNER_ACCOUNT);
            where.append(" = ?");
            where.append(")");
            args.add(calendarOwnerAccount);
        }
        where.append(")");

        // Without any condition the bare "()" is dropped and a null selection matches all rows;
        // here the title has already been required, so a selection is always sent.
        String selection = args.size() > 0 ? where.toString() : null;
        String[] selectionArgs = args.size() > 0 ? args.toArray(new String[0]) : null;

        Cursor result = mActivity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, selection, selectionArgs, null);
        // No match means create; any match is returned as-is and nothing is inserted, even when
        // several calendars share the title.
        if (result.getCount() == 0) {
            result.close();
            TimeZone timeZone = TimeZone.getDefault();
            ContentValues value = new ContentValues();
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarTitle);
            value.put(CalendarContract.Calendars.NAME, calendarName);
            value.put(CalendarContract.Calendars.ACCOUNT_NAME, calendarAccountName);
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE, calendarAccountType);
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, calendarOwnerAccount);
            // An unparseable color such as "#XYZ" makes Color.parseColor throw
            // IllegalArgumentException; it is caught and the calendar is inserted with no color
            // column set.
            try {
                value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The calendar is stored with owner access, marked visible and synced, and given the
            // device's default time zone as of creation.
            value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            value.put(CalendarContract.Calendars.VISIBLE, 1);
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

            // Calendar rows are inserted as a sync adapter, which the calendar provider requires
            // for this table, and such a caller must also name an account name and type in the
            // URI.
            Uri calendarUri = Uri.parse(CALENDAR_URL).buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                    .build();

            Uri uri = mActivity.getContentResolver().insert(calendarUri, value);
            if (uri == null) {
                CallBackUtil.callbackWithErrorMessage(mContext, promise, "日历创建失败");
                return;
            }

            // The context is attached and success is sent only when the promise is a PromiseImpl.
            // The new row id is read from the end of the returned URI, so .../calendars/12 is
            // reported as "12".
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                JSONObject jResult = new JSONObject();
                jResult.put("id", ContentUris.parseId(uri) + "");
                CallBackUtil.callbackWithSuccess(mContext, promise, jResult);
            }

        } else {
            // Each matching row becomes an object with id as a string plus the other projected
            // columns keyed by their provider column names.
            JSONArray array = new JSONArray();
            while (result.moveToNext()) {
                JSONObject jObj = new JSONObject();
                jObj.put("id", result.getLong(0) + "");
                String[] cols = result.getColumnNames();
                for (int i = 1; i < cols.length; i++) {
                    jObj.put(result.getColumnName(i), result.getString(i));
                }
                array.add(jObj);
            }
            result.close();

            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                CallBackUtil.callbackWithSuccess(mContext, promise, array);
            }
        }
    }

    /**
     * Lists calendars filtered by any of calendarTitle, accountName and ownerAccount. options may
     * be null or empty, in which case every calendar the provider returns is listed. Success is a
     * JSON array; zero matches are reported as an error naming the filters that were used.
     */
    public void queryCalendar(JSONObject options, Promise promise) {
        Map<String, Object> calendars = new HashMap<>();
        String calendarTitle = null;
        String calendarAccountName = null;
        String calendarOwnerAccount = null;
        if (options != null) {
            calendarTitle = options.getString("calendarTitle");
            calendarAccountName = options.getString("accountName");
            calendarOwnerAccount = options.getString("ownerAccount");
        }

        if (!hasPermission(promise)) {
            return;
        }

        // Same clause building as createCalendar, but every filter is optional: with only
        // ownerAccount set the clause is ((OWNER_ACCOUNT = ?)) with one arg, and with none the
        // selection becomes null.
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("(");
        if (!StringUtils.isEmpty(calendarTitle)) {
            where.append("(");
            where.append(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
            where.append(" = ?");
            where.append(")");
            args.add(calendarTitle);
        }
        if (!StringUtils.isEmpty(calendarAccountName)) {
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Calendars.ACCOUNT_NAME);
            where.append(" = ?");
            where.append(")");
            args.add(calendarAccountName);
        }
        if (!StringUtils.isEmpty(calendarOwnerAccount)) {
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Calendars.OWNER_ACCOUNT);
            where.append(" = ?");
            where.append(")");
            args.add(calendarOwnerAccount);
        }
        where.append(")");

        String selection = args.size() > 0 ? where.toString() : null;
        String[] selectionArgs = args.size() > 0 ? args.toArray(new String[0]) : null;

        Cursor result = mActivity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, selection, selectionArgs, null);
        if (result.getCount() > 0) {
            JSONArray array = new JSONArray();
            while (result.moveToNext()) {
                JSONObject jObj = new JSONObject();
                jObj.put("id", result.getLong(0) + "");
                String[] cols = result.getColumnNames();
                for (int i = 1; i < cols.length; i++) {
                    jObj.put(result.getColumnName(i), result.getString(i));
                }
                array.add(jObj);
            }

            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                CallBackUtil.callbackWithSuccess(mContext, promise, array);
            }
            result.close();

        } else {
            result.close();
            ((PromiseImpl) promise).setContext(mContext);
            // The message appends only the filters that were given; title Work alone yields the
            // base text followed by " calendarDisplayName:Work".
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("没有找到符合条件的日历，详情:");
            if (!StringUtils.isEmpty(calendarTitle)) {
                errMsg.append(" calendarDisplayName:");
                errMsg.append(calendarTitle);
            }
            if (!StringUtils.isEmpty(calendarAccountName)) {
                errMsg.append(" calendarAccountName:");
                errMsg.append(calendarAccountName);
            }
            if (!StringUtils.isEmpty(calendarOwnerAccount)) {
                errMsg.append(" calendarOwnerAccount:");
                errMsg.append(calendarOwnerAccount);
            }
            CallBackUtil.callbackWithErrorMessage(mContext, promise, errMsg.toString());
        }
    }

    /**
     * Deletes every calendar that matches calendarTitle and, when given, accountName and
     * ownerAccount. The title is required, so the delete never runs without a selection. Success
     * reports the deleted row count as a string under rows; zero deletions come back as an error
     * listing the filters.
     */
    public void removeCalendar(JSONObject options, Promise promise) {
        Map<String, Object> calendars = new HashMap<>();
        if (options == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "options should not be none");
            return;
        }
        String calendarTitle = options.getString("calendarTitle");
        if (StringUtils.isEmpty(calendarTitle)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "calendarTitle 不能为空");
            return;
        }
        String calendarAccountName = options.getString("accountName");
        String calendarOwnerAccount = options.getString("ownerAccount");

        if (!hasPermission(promise)) {
            return;
        }

        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("(");
        if (!StringUtils.isEmpty(calendarTitle)) {
            where.append("(");
            where.append(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
            where.append(" = ?");
            where.append(")");
            args.add(calendarTitle);
        }
        if (!StringUtils.isEmpty(calendarAccountName)) {
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Calendars.ACCOUNT_NAME);
            where.append(" = ?");
            where.append(")");
            args.add(calendarAccountName);
        }
        if (!StringUtils.isEmpty(calendarOwnerAccount)) {
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Calendars.OWNER_ACCOUNT);
            where.append(" = ?");
            where.append(")");
            args.add(calendarOwnerAccount);
        }
        where.append(")");

        String selection = args.size() > 0 ? where.toString() : null;
        String[] selectionArgs = args.size() > 0 ? args.toArray(new String[0]) : null;

        int rows = mActivity.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, selection, selectionArgs);
        if (rows == 0) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("没有找到符合条件的日历，详情:");
            if (!StringUtils.isEmpty(calendarTitle)) {
                errMsg.append(" calendarDisplayName:");
                errMsg.append(calendarTitle);
            }
            if (!StringUtils.isEmpty(calendarAccountName)) {
                errMsg.append(" calendarAccountName:");
                errMsg.append(calendarAccountName);
            }
            if (!StringUtils.isEmpty(calendarOwnerAccount)) {
                errMsg.append(" calendarOwnerAccount:");
                errMsg.append(calendarOwnerAccount);
            }
            CallBackUtil.callbackWithErrorMessage(mContext, promise, errMsg.toString());

        } else {
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                JSONObject jResult = new JSONObject();
                jResult.put("rows", rows + "");
                CallBackUtil.callbackWithSuccess(mContext, promise, jResult);
            }
        }
    }

    /**
     * Adds an event to the calendar whose display name is calendarTitle, creating a local calendar
     * first when none has that name, and optionally a reminder. eventTitle, startTime and endTime
     * are required; notes and allDay are optional, and alarm.relativeOffset sets the reminder's
     * minutes. Success returns {id} without an alarm, or {eventId, reminderId} with one.
     */
    public void createEvent(JSONObject options, Promise promise) {
        Map<String, Object> calendars = new HashMap<>();
        if (options == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "options should not be none");
            return;
        }
        if (!hasPermission(promise)) {
            return;
        }

        String selection = null;
        String[] selectionArgs = null;
        // Without a calendarTitle the selection stays null, so every calendar matches and the
        // event goes into the first row the provider returns.
        String calendarDisplayName = options.getString("calendarTitle");
        if (!StringUtils.isEmpty(calendarDisplayName)) {
            selectionArgs = new String[]{calendarDisplayName};
            selection = "((calendar_displayName = ?))";
        }

        Long calId = 0L;

        Cursor result = mActivity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, selection, selectionArgs, null);
        // When no calendar matches, one is created with the same local defaults and default color
        // as createCalendar, through the same sync-adapter URI.
        if (result.getCount() == 0) {
            TimeZone timeZone = TimeZone.getDefault();
            ContentValues value = new ContentValues();
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
            value.put(CalendarContract.Calendars.NAME, "calendar");
            value.put(CalendarContract.Calendars.ACCOUNT_NAME, "account_name_local");
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "owner_account_local");
            value.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFFF6242);
            value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            value.put(CalendarContract.Calendars.VISIBLE, 1);
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

            Uri calendarUri = Uri.parse(CALENDAR_URL).buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                    .build();

            result.close();
            Uri uri = mActivity.getContentResolver().insert(calendarUri, value);
            if (uri == null) {
                CallBackUtil.callbackWithErrorMessage(mContext, promise, "日历创建失败");
                return;
            }
            // The new calendar's id is taken from the end of the inserted URI, as in
            // createCalendar.
            calId = ContentUris.parseId(uri);
        } else {
            // Only the first matching calendar is used when several share the display name.
            if (result.moveToFirst()) {
                calId = result.getLong(0);// _id
            }
            result.close();
        }

        String eventTitle = options.getString("eventTitle");
        String startTime = options.getString("startTime");
        String endTime = options.getString("endTime");
        String notes = "";
        if (!StringUtils.isEmpty(options.getString("notes"))) {
            notes = options.getString("notes");
        }
        String url = "";
        if (!StringUtils.isEmpty(options.getString("url"))) {
            url = options.getString("url");
        }
        String allDay = "";
        if (!StringUtils.isEmpty(options.getString("allDay"))) {
            allDay = options.getString("allDay");
        }
        JSONObject alarm = options.getJSONObject("alarm");

        // The event fields are checked after the calendar lookup, so a missing calendar may
        // already have been created when this check rejects the request.
        if (StringUtils.isEmpty(eventTitle) || StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endTime)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "eventTitle, startTime, endTime 不能为空");
            return;
        }

        ContentResolver cr = mActivity.getContentResolver();
        ContentValues values = new ContentValues();

        // Start and end strings are converted with StringUtils.toLong; the provider reads DTSTART
        // and DTEND as milliseconds since the epoch in UTC.
        values.put(CalendarContract.Events.DTSTART, StringUtils.toLong(startTime));
        values.put(CalendarContract.Events.DTEND, StringUtils.toLong(endTime));
        values.put(CalendarContract.Events.TITLE, eventTitle);
        values.put(CalendarContract.Events.DESCRIPTION, notes);
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Only the exact string "true" marks the event all-day; "1" or "TRUE" give 0.
        values.put(CalendarContract.Events.ALL_DAY, "true".equals(allDay) ? 1 : 0);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "日历事件创建失败");
            return;
        }
        Long eventId = ContentUris.parseId(uri);

        // A reminder is added only when alarm is present. relativeOffset is minutes before the
        // start, so "15" alerts 15 minutes ahead, and a missing value gives 0, an alert at the
        // start time.
        if (alarm != null) {
            int offset = 0;
            if (alarm.getString("relativeOffset") != null) {
                offset = StringUtils.toInt(alarm.getString("relativeOffset"));
            }
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminderValues.put(CalendarContract.Reminders.MINUTES, offset);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            uri = mActivity.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
            if (uri != null) {
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    JSONObject jResult = new JSONObject();
                    jResult.put("eventId", eventId + "");
                    jResult.put("reminderId", ContentUris.parseId(uri) + "");
                    CallBackUtil.callbackWithSuccess(mContext, promise, jResult);
                }
            } else {
                // The event row already exists when this error is sent and stays in the calendar.
                CallBackUtil.callbackWithErrorMessage(mContext, promise, "添加提醒失败");
            }

        } else {
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                JSONObject jResult = new JSONObject();
                jResult.put("id", eventId + "");
                CallBackUtil.callbackWithSuccess(mContext, promise, jResult);
            }
        }
    }

    /**
     * Lists events whose title equals eventTitle and that lie wholly within startTime and endTime
     * when those are given. options must be non-null but each filter is optional; an empty object
     * returns every event the provider returns. Success is a JSON array of id, title and times
     * keyed by column name; zero matches come back as an error listing the filters.
     */
    public void queryEvent(JSONObject options, Promise promise) {
        Map<String, Object> calendars = new HashMap<>();
        if (options == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "options should not be none");
            return;
        }

        if (!hasPermission(promise)) {
            return;
        }
        String eventTitle = options.getString("eventTitle");
        String startTime = options.getString("startTime");
        String endTime = options.getString("endTime");

        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("(");
        if (!StringUtils.isEmpty(eventTitle)) {
            where.append("(");
            where.append(CalendarContract.Events.TITLE);
            where.append(" = ?");
            where.append(")");
            args.add(eventTitle);
        }
        // Both bounds are inclusive and test different columns: with startTime 1000 and endTime
        // 5000, an event from 2000 to 4000 matches, while one from 500 to 4000 or from 2000 to
        // 6000 does not.
        if (!StringUtils.isEmpty(startTime)) {
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Events.DTSTART);
            where.append(" >= ?");
            where.append(")");
            args.add(startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Events.DTEND);
            where.append(" <= ?");
            where.append(")");
            args.add(endTime);
        }
        where.append(")");

        String selection = args.size() > 0 ? where.toString() : null;
        String[] selectionArgs = args.size() > 0 ? args.toArray(new String[0]) : null;

        Cursor result = mActivity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
        if (result.getCount() > 0) {
            JSONArray array = new JSONArray();
            while (result.moveToNext()) {
                JSONObject jObj = new JSONObject();
                jObj.put("id", result.getLong(0) + "");
                String[] cols = result.getColumnNames();
                for (int i = 1; i < cols.length; i++) {
                    jObj.put(result.getColumnName(i), result.getString(i));
                }
                array.add(jObj);
            }

            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                CallBackUtil.callbackWithSuccess(mContext, promise, array);
            }
            result.close();

        } else {
            result.close();
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("没有找到符合条件的事件，详情:");
            if (!StringUtils.isEmpty(eventTitle)) {
                errMsg.append(" eventTitle:");
                errMsg.append(eventTitle);
            }
            if (!StringUtils.isEmpty(startTime)) {
                errMsg.append(" startTime:");
                errMsg.append(startTime);
            }
            if (!StringUtils.isEmpty(endTime)) {
                errMsg.append(" endTime:");
                errMsg.append(endTime);
            }
            CallBackUtil.callbackWithErrorMessage(mContext, promise, errMsg.toString());
        }
    }

    /**
     * Deletes events matching the same title and time-window filters as queryEvent. At least one
     * of eventTitle, startTime and endTime must be present, which guarantees a non-null selection,
     * so the delete never runs without a filter. Success reports the deleted count under rows.
     */
    public void removeEvent(JSONObject options, Promise promise) {
        Map<String, Object> calendars = new HashMap<>();
        if (options == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "options should not be none");
            return;
        }
        String eventTitle = options.getString("eventTitle");
        String startTime = options.getString("startTime");
        String endTime = options.getString("endTime");

        if (StringUtils.isEmpty(eventTitle) && StringUtils.isEmpty(startTime) && StringUtils.isEmpty(endTime)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "eventTitle、startTime、endTime 不能全都为空");
            return;
        }

        if (!hasPermission(promise)) {
            return;
        }

        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("(");
        if (!StringUtils.isEmpty(eventTitle)) {
            where.append("(");
            where.append(CalendarContract.Events.TITLE);
            where.append(" = ?");
            where.append(")");
            args.add(eventTitle);
        }
        if (!StringUtils.isEmpty(startTime)) {
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Events.DTSTART);
            where.append(" >= ?");
            where.append(")");
            args.add(startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            if (args.size() > 0) {
                where.append(" AND ");
            }
            where.append("(");
            where.append(CalendarContract.Events.DTEND);
            where.append(" <= ?");
            where.append(")");
            args.add(endTime);
        }
        where.append(")");

        String selection = args.size() > 0 ? where.toString() : null;
        String[] selectionArgs = args.size() > 0 ? args.toArray(new String[0]) : null;

        // Logs the final selection and its arguments at error level on each call that reaches the
        // delete.
        Log.e(TAG, "removeEvent: ---------" + selection + "\nargs:" + args);

        int rows = mActivity.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, selection, selectionArgs);
        if (rows == 0) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("没有找到符合条件的事件，详情:");
            if (!StringUtils.isEmpty(eventTitle)) {
                errMsg.append(" eventTitle:");
                errMsg.append(eventTitle);
            }
            if (!StringUtils.isEmpty(startTime)) {
                errMsg.append(" startTime:");
                errMsg.append(startTime);
            }
            if (!StringUtils.isEmpty(endTime)) {
                errMsg.append(" endTime:");
                errMsg.append(endTime);
            }
            CallBackUtil.callbackWithErrorMessage(mContext, promise, errMsg.toString());

        } else {
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                JSONObject jResult = new JSONObject();
                jResult.put("rows", rows + "");
                CallBackUtil.callbackWithSuccess(mContext, promise, jResult);
            }
        }
    }

    /**
     * Adds a reminder to an existing event given by eventID, relativeOffset minutes before its
     * start. A missing eventID leaves it at 0, and 0 is rejected before the permission check.
     * Success returns the new reminder id under id.
     */
    public void createReminder(JSONObject options, Promise promise) {
        Map<String, Object> calendars = new HashMap<>();
        if (options == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "options should not be none");
            return;
        }
        Long eventID = 0L;
        if (options.getString("eventID") != null) {
            eventID = StringUtils.toLong(options.getString("eventID"));
        }

        int offset = 0;
        if (options.getString("relativeOffset") != null) {
            offset = StringUtils.toInt(options.getString("relativeOffset"));
        }
        if (eventID == 0L) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "eventTitle、startTime、endTime 不能全都为空");
            return;
        }

        if (!hasPermission(promise)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventID);
        values.put(CalendarContract.Reminders.MINUTES, offset);
        // This path stores METHOD_ALARM, while the reminder added by createEvent stores
        // METHOD_ALERT.
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALARM);
        Uri uri = mActivity.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
        if (uri == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "添加提醒失败");
        } else {
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl) promise).setContext(mContext);
                JSONObject jResult = new JSONObject();
                jResult.put("id", ContentUris.parseId(uri) + "");
                CallBackUtil.callbackWithSuccess(mContext, promise, jResult);
            }
        }
    }

    /**
     * Rejects null options with an error, then checks the calendar permission through
     * hasPermission.
     */
    public void queryReminder(JSONObject options, Promise promise) {
        Map<String, Object> calendars = new HashMap<>();
        if (options == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "options should not be none");
            return;
        }
        if (!hasPermission(promise)) {
            return;
        }
    }

    /**
     * Rejects null options with an error, then checks the calendar permission through
     * hasPermission.
     */
    public void removeReminder(JSONObject options, Promise promise) {
        Map<String, Object> calendars = new HashMap<>();
        if (options == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "options should not be none");
            return;
        }
        if (!hasPermission(promise)) {
            return;
        }

    }


}
