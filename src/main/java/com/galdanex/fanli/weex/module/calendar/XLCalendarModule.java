/*
 * Bridges calendar access to Weex JavaScript through two entry points that answer via JSCallback
 * with a map whose "result" is "success" or "failed", plus "msg" or "data". addEvent validates its
 * options, asks for WRITE_CALENDAR through PermissionX when needed, and hands off to
 * insertCalendarEvent, which adds one event and one reminder to the first calendar found or to a
 * newly added one. callMethodChannel picks one of nine handlers by the "method" string. Each
 * handler needs the permission to be granted already, and several build AND-joined selections from
 * optional fields for ContentResolver queries, inserts and deletes on the calendars, events and
 * reminders tables.
 */
package com.galdanex.fanli.weex.module.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.permissionx.guolindev.PermissionX;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

/**
 * Most resolver access goes through mWXSDKInstance.getContext(), inherited from WXModule.
 * insertCalendarEvent and the deprecated static helpers take the Context as a parameter instead,
 * so they can run without a module instance.
 */
public class XLCalendarModule extends WXModule {

    /**
     * These values fill the calendar row that addCalendarAccount inserts. The account name and
     * type constants also appear as query parameters on each sync-adapter insert URI built in this
     * class, in addCalendarAccount, createCalendar and createEvent.
     */
    private static final String CALENDARS_NAME = "huigou";
    private static final String CALENDARS_ACCOUNT_NAME = "huigou";
    private static final String CALENDARS_ACCOUNT_TYPE = "com.galdanex.huigou";
    private static final String CALENDARS_DISPLAY_NAME = "huigou";

    /**
     * Literal content URIs for the calendar provider's calendars, events and reminders tables. The
     * older static helpers and the calendar inserts use these, while the JS channel handlers
     * mostly use the CalendarContract CONTENT_URI constants, which address the same tables.
     */
    private static final String CALENDAR_URL = "content://com.android.calendar/calendars";
    private static final String CALENDAR_EVENT_URL = "content://com.android.calendar/events";
    private static final String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * Log tag, used by removeEvent to print the delete selection and its arguments.
     */
    public static final String TAG = XLCalendarModule.class.getSimpleName();

    /**
     * Holds the JS callback of an addEvent call that is waiting for the permission result. The
     * request lambda invokes it and then sets it to null, so a repeated result finds null and
     * cannot answer twice.
     */
    private JSCallback mJSCallback;

    /**
     * These are the arguments of the latest addEvent call. They are kept in fields because the
     * permission result lambda reads them after the request finishes, so a second addEvent before
     * then replaces them along with mJSCallback.
     */
    private String title;
    private String content;
    private String start;
    private String end;
    private String offset;

    /**
     * The Weex annotation runs this on the UI thread, which the denied path needs for the
     * PermissionX dialogs and the Toast. Each missing required field answers with the same
     * "options should not be none" message, so JS cannot tell which field was missing.
     */
    @JSMethod(uiThread = true)
    public void addEvent(JSONObject options, JSCallback callback) {
        if (options == null) {
            if (callback != null) {
                // Each reply is a fresh anonymous HashMap subclass filled in its initializer
                // block; the keys are "result" and, for failures here, "msg".
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "options should not be none");
                }});
            }
            return;
        }

        title = options.getString("title");
        content = options.getString("content");
        start = options.getString("start");
        end = options.getString("end");
        // remindOffset is read but not validated. insertCalendarEvent turns it into the reminder
        // minutes and passes 5 as the second argument of StringUtils.toInt.
        offset = options.getString("remindOffset");

        // The checks run in the order title, content, start, end. The first empty one returns
        // before any permission request or provider access has happened.
        if (StringUtils.isEmpty(title)) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "options should not be none");
                }});
            }
            return;
        }

        if (StringUtils.isEmpty(content)) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "options should not be none");
                }});
            }
            return;
        }

        if (StringUtils.isEmpty(start)) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "options should not be none");
                }});
            }
            return;
        }

        if (StringUtils.isEmpty(end)) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "options should not be none");
                }});
            }
            return;
        }

        // When the permission is already granted, the insert runs synchronously here on the UI
        // thread, and the reply carries only "result", with no "msg" on failure.
        if (PermissionX.isGranted(mWXSDKInstance.getContext(), Manifest.permission.WRITE_CALENDAR)) {
            boolean result = insertCalendarEvent(mWXSDKInstance.getContext(), title, content, start, end, offset);
            if (result) {
                if (callback != null) {
                    callback.invoke(new HashMap<String, String>() {{
                        put("result", "success");
                    }});
                }
            } else {
                if (callback != null) {
                    callback.invoke(new HashMap<String, String>() {{
                        put("result", "failed");
                    }});
                }
            }
        } else {
            // 授权完成后通过 mJSCallback 回调结果
            mJSCallback = callback;
            // The cast throws ClassCastException unless the Weex instance's context is a
            // FragmentActivity, which PermissionX.init needs to host its request.
            // explainReasonBeforeRequest shows the rationale dialog before the system prompt.
            // onForwardToSettings handles permissions the user has denied permanently by pointing
            // them to the settings screen.
            PermissionX.init((FragmentActivity) mWXSDKInstance.getContext())
                    .permissions(Manifest.permission.WRITE_CALENDAR)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((scope, deniedList) -> {
                        String message = "“惠购网”需要访问您的日历，为了帮您添加日历提醒事件。";
                        scope.showRequestReasonDialog(deniedList, message, "同意", "不同意");
                    })
                    .onForwardToSettings((scope, deniedList) -> {
                        String message = "“惠购网”需要访问您的日历，请到[设置->惠购网->权限管理->多媒体相关]开启功能";
                        scope.showForwardToSettingsDialog(deniedList, message, "同意", "不同意");
                    })
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            boolean result = insertCalendarEvent(mWXSDKInstance.getContext(), title, content, start, end, offset);
                            if (result) {
                                if (mJSCallback != null) {
                                    mJSCallback.invoke(new HashMap<String, String>() {{
                                        put("result", "success");
                                    }});
                                    mJSCallback = null;
                                }
                            } else {
                                if (mJSCallback != null) {
                                    mJSCallback.invoke(new HashMap<String, String>() {{
                                        put("result", "failed");
                                    }});
                                    mJSCallback = null;
                                }
                            }
                        } else {
                            // On denial a toast is shown and the JS callback gets "failed", then
                            // mJSCallback is cleared.
                            Toast.makeText(mWXSDKInstance.getContext(), "您没有给“惠购网”想访问您的日历。", Toast.LENGTH_LONG).show();
                            if (mJSCallback != null) {
                                mJSCallback.invoke(new HashMap<String, String>() {{
                                    put("result", "failed");
                                }});
                                mJSCallback = null;
                            }
                        }
                    });
        }
    }

    /**
     * Returns the id of the first calendar row on the device, adding one through
     * addCalendarAccount only when the table is empty. A value of -1 means no calendar could be
     * found or added. Because the lookup is unfiltered, an existing calendar of any account is
     * reused rather than one of this class's own.
     */
    @Deprecated()
    private static int checkAndAddCalendarAccount(Context context) {
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            // addId is only tested for its sign; the returned id comes from running the lookup
            // again after the insert.
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    @Deprecated()
    private static int checkCalendarAccount(Context context) {
        // The query is unfiltered and has a null projection, so every column of every calendar
        // comes back and only the first row's _ID is read. The finally block closes the cursor on
        // both the found and the empty branch.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_URL), null, null, null, null);
        int result = -1;
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return result;
        }

        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                // With a null projection there is no fixed column order, so _ID is located by
                // name.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return result;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Deprecated()
    private static long addCalendarAccount(Context context) {
        // Builds a visible, syncing calendar owned by the constant account, coloured Color.BLUE,
        // with owner access level and the device's default time zone.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The provider accepts new calendars only from sync adapters, so the insert URI carries
        // CALLER_IS_SYNCADAPTER=true plus the account name and type as query parameters. Here
        // these match the row's own ACCOUNT_NAME and ACCOUNT_TYPE.
        Uri.Builder builder = Uri.parse(CALENDAR_URL).buildUpon();
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        Uri uri = builder.build();

        Uri result = context.getContentResolver().insert(uri, value);
        // -1 signals that the insert was refused; otherwise the new row id is the last path
        // segment of the returned URI.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 添加日历事件
     *
     * @param title              日历事件标题
     * @param description        日历事件描述
     * @param reminderTime       开始时间  long型的时间
     * @param previousDate       结束时间  long型的时间
     * @param reminderEventInfos 提前提醒的分钟数
     * @return 是否添加成功
     */
    public static boolean insertCalendarEvent(Context context, String title, String description,
                                              String reminderTime, String previousDate, String reminderEventInfos) {
        // Returns false without touching the provider when the context is null or the title or
        // description is empty. The start and end strings are not checked here and go straight to
        // StringUtils.toLong.
        if (context == null
                || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(description)) {
            return false;
        }

        // This lookup may insert a calendar as a side effect, so a later failure in this method
        // can still leave a newly added calendar behind.
        int calID = checkAndAddCalendarAccount(context); // 获取日历账户的id
        if (calID < 0) { // 获取账户id失败直接返回，添加日历事件失败
            return false;
        }

        try {
            ContentValues event = new ContentValues();
            // DTSTART and DTEND take long values parsed from the strings, which the provider reads
            // as epoch milliseconds. addEvent passes its start and end here, so two values 3600000
            // apart make a one-hour event.
            event.put(CalendarContract.Events.DTSTART, StringUtils.toLong(reminderTime));
            event.put(CalendarContract.Events.DTEND, StringUtils.toLong(previousDate));
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.CALENDAR_ID, calID);
            event.put(CalendarContract.Events.EVENT_LOCATION, "惠购网");
            // The provider needs an event time zone on insert; the device default is used, as it
            // is for the calendar itself.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            Uri context_uri = Uri.parse(CALENDAR_EVENT_URL);
            Uri result_uri = context.getContentResolver().insert(context_uri, event); // 添加事件
            // If the insert returns null, parseId throws NullPointerException, which the catch
            // below turns into false. A parsed id of 0 is also treated as failure.
            long result_id = ContentUris.parseId(result_uri);

            if (result_id == 0) {
                return false;
            }

            // The reminder is linked to the new event through EVENT_ID. MINUTES counts back from
            // DTSTART, so a remindOffset of "10" raises the alert 10 minutes before the event
            // starts.
            ContentValues reminderEvent = new ContentValues();
            reminderEvent.put(CalendarContract.Reminders.EVENT_ID, result_id);
            reminderEvent.put(CalendarContract.Reminders.MINUTES, StringUtils.toInt(reminderEventInfos, 5));
            reminderEvent.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            Uri reminder_uri = Uri.parse(CALENDAR_REMINDER_URL);
            Uri reminder_result_uri = context.getContentResolver().insert(reminder_uri, reminderEvent);
            // When the reminder insert fails, the method returns false even though the event row
            // already exists.
            if (reminder_result_uri == null || ContentUris.parseId(reminder_result_uri) == 0) { // 添加提醒事件失败
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Deprecated()
    public static void deleteCalendarEvent(Context context, String title) {
        if (context == null) {
            return;
        }

        // The query has no selection, so the title filter is applied row by row in Java rather
        // than by the provider.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null, null, null, null);
        if (eventCursor == null) {//查询返回空值
            if (eventCursor != null) {
                eventCursor.close();
            }

            return;
        }

        try {
            if (eventCursor.getCount() > 0) {
                //如果有事件，遍历每一个
                eventCursor.moveToFirst();
                // The loop continues after each delete, so every event sharing the title is
                // removed, across all calendars.
                for (; !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE)); // 取得title
                    if (TextUtils.isEmpty(title) || !title.equals(eventTitle)) {
                        continue;
                    }

                    // The event id is read through Calendars._ID, which names the same "_id"
                    // column that the events table uses.
                    int id = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Calendars._ID)); // 取得事件id
                    Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDAR_EVENT_URL), id);
                    int rows = context.getContentResolver().delete(deleteUri, null, null);
                    if (rows == -1) { //事件删除失败
                        return;
                    }
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

    // 定义要查询的列
    public static final String[] CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT
    };

    // 定义要查询的列
    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND
    };

    /**
     * With uiThread false the Weex bridge runs this off the UI thread, so these handlers never
     * show dialogs or request permission; they only check it through hasPermission. The params
     * object is passed on as it is. Every handler except queryCalendar rejects missing params, and
     * queryCalendar then lists all calendars.
     */
    @JSMethod(uiThread = false)
    public void callMethodChannel(JSONObject options, JSCallback callback) {
        if (options == null) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "options should not be none");
                }});
            }
            return;
        }

        // KVConfig.encode runs for each non-null options object before the method name is checked,
        // so even an unknown method records this entry.
        KVConfig.encode("calendar", "true");

        String method = options.getString("method");
        // Each branch forwards the same callback, and each handler invokes it at most once per
        // call. A missing "method" falls through to the final else, the same as an unknown name.
        if ("createCalendar".equals(method)) {
            // 新建日历
            JSONObject params = options.getJSONObject("params");
            createCalendar(params, callback);
        } else if ("queryCalendar".equals(method)) {
            // 查询日历
            JSONObject params = options.getJSONObject("params");
            queryCalendar(params, callback);
        } else if ("removeCalendar".equals(method)) {
            // 移除日历
            JSONObject params = options.getJSONObject("params");
            removeCalendar(params, callback);
        } else if ("createEvent".equals(method)) {
            // 添加事件
            JSONObject params = options.getJSONObject("params");
            createEvent(params, callback);
        } else if ("queryEvent".equals(method)) {
            // 查询事件
            JSONObject params = options.getJSONObject("params");
            queryEvent(params, callback);
        } else if ("removeEvent".equals(method)) {
            // 移除事件
            JSONObject params = options.getJSONObject("params");
            removeEvent(params, callback);
        } else if ("createReminder".equals(method)) {
            // 添加提醒
            JSONObject params = options.getJSONObject("params");
            createReminder(params, callback);
        } else if ("queryReminder".equals(method)) {
            // 查询提醒
            JSONObject params = options.getJSONObject("params");
            queryReminder(params, callback);
        } else if ("removeReminder".equals(method)) {
            // 移除提醒
            JSONObject params = options.getJSONObject("params");
            removeReminder(params, callback);
        } else {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "method not applicable");
                }});
            }
        }
    }

    /**
     * Only checks WRITE_CALENDAR and never requests it. When the check fails it answers the
     * callback with "failed" and a msg, so callers must return immediately without invoking the
     * callback again.
     */
    public boolean hasPermission(JSCallback callback) {
        if (PermissionX.isGranted(mWXSDKInstance.getContext(), Manifest.permission.WRITE_CALENDAR)) {
            return true;
        } else {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "没有授权");
                }});
            }

        }
        return false;
    }

    /**
     * @param options  calendarTitle, accountName, ownerAccount, calendarName, accountType, color
     * @param callback 结果回调
     */
    public void createCalendar(JSONObject options, JSCallback callback) {
        // Looks for calendars that match the title, account name and owner, and inserts one only
        // when none match; otherwise it reports the matches instead of creating a duplicate. The
        // success data therefore comes in two shapes: a map with "id" for a new calendar, or a
        // list of row maps for existing ones.
        HashMap<String, Object> result = new HashMap<>();

        if (options == null) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "options should not be none");
                callback.invoke(result);
            }
            return;
        }

        String calendarTitle = options.getString("calendarTitle");
        if (StringUtils.isEmpty(calendarTitle)) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "calendarTitle  不能为空");
                callback.invoke(result);
            }
            return;
        }

        // The permission check comes after the title check, so a missing title fails with its own
        // message even when the permission is missing.
        if (!hasPermission(callback)) {
            return;
        }

        // A missing color defaults to "#FF6242", and a bare hex value gets a leading '#'. For
        // example, "00AAFF" becomes "#00AAFF", which parseColor turns into the opaque ARGB value
        // 0xFF00AAFF.
        String color;
        if (StringUtils.isEmpty(options.getString("color"))) {
            color = "#FF6242";
        } else {
            color = options.getString("color");
        }
        if (!color.startsWith("#")) {
            color = "#" + color;
        }

        // Defaults fill any missing account name, calendar name, account type or owner, so each
        // calendar this handler creates has all of these columns set.
        String accountName;
        if (StringUtils.isEmpty(options.getString("accountName"))) {
            accountName = "account_name_local";
        } else {
            accountName = options.getString("accountName");
        }

        String calendarName;
        if (StringUtils.isEmpty(options.getString("calendarName"))) {
            calendarName = "calendar";
        } else {
            calendarName = options.getString("calendarName");
        }

        String accountType;
        if (StringUtils.isEmpty(options.getString("accountType"))) {
            accountType = "LOCAL";
        } else {
            accountType = options.getString("accountType");
        }

        String ownerAccount;
        if (StringUtils.isEmpty(options.getString("ownerAccount"))) {
            ownerAccount = "owner_account_local";
        } else {
            ownerAccount = options.getString("ownerAccount");
        }

        // By this point calendarTitle is known to be non-empty and accountName and ownerAccount
        // hold values or defaults, so all three clauses are present. For example, title "Work"
        // with the defaults gives ((calendar_displayName = ?) AND (account_name = ?) AND
        // (ownerAccount = ?)) with args [Work, account_name_local, owner_account_local].
        // accountType and calendarName take no part in the match.
        List<String> arg = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        selection.append("(");

        if (!StringUtils.isEmpty(calendarTitle)) {
            selection.append("(");
            selection.append(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
            selection.append(" = ?)");
            arg.add(calendarTitle);
        }

        if (!StringUtils.isEmpty(accountName)) {
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Calendars.ACCOUNT_NAME);
            selection.append(" = ?)");
            arg.add(accountName);
        }

        if (!StringUtils.isEmpty(ownerAccount)) {
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Calendars.OWNER_ACCOUNT);
            selection.append(" = ?)");
            arg.add(ownerAccount);
        }

        selection.append(")");

        String selection_str = arg.size() > 0 ? selection.toString() : null;
        String[] selection_arg = arg.size() > 0 ? arg.toArray(new String[0]) : null;
        // CALENDAR_PROJECTION fixes column 0 as _ID, which the row maps below read as "id".
        Cursor calendarCursor = mWXSDKInstance.getContext().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, selection_str, selection_arg, null);
        if (calendarCursor.getCount() == 0) {
            TimeZone timeZone = TimeZone.getDefault();

            ContentValues value = new ContentValues();
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarTitle); // 显示名
            value.put(CalendarContract.Calendars.NAME, calendarName); // 日历名
            value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName); // 账户名
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType); // 账户类型
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount); // 账户的拥有者
            // 日历颜色
            try {
                // When parseColor rejects the string, the exception is printed and CALENDAR_COLOR
                // is left out, so the calendar is still created.
                value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER); // 对账户的操作权限
            value.put(CalendarContract.Calendars.VISIBLE, 1); // 设置账户可见
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1); // 设置账户可以进行同步
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID()); // 设置时区
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0); // 组织者不可回应

            // The URI's account parameters come from the class constants, while the row's
            // ACCOUNT_NAME and ACCOUNT_TYPE come from the options or the defaults above.
            Uri.Builder builder = Uri.parse(CALENDAR_URL).buildUpon();
            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
            Uri uri = builder.build();

            Uri account_uri = mWXSDKInstance.getContext().getContentResolver().insert(uri, value); // 添加日历
            if (account_uri == null) { // 添加日历失败
                if (callback != null) {
                    result.put("result", "failed");
                    result.put("msg", "日历创建失败");
                    callback.invoke(result);
                }
            } else {
                if (callback != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    // The id is sent as a string, as is each id and row count this class returns
                    // to JS.
                    map.put("id", "" + ContentUris.parseId(account_uri));

                    result.put("result", "success");
                    result.put("data", map);
                    callback.invoke(result);
                }
            }
        } else {
            // Each matching row becomes a map holding "id" plus the other projection columns keyed
            // by provider column name, such as account_name, calendar_displayName and
            // ownerAccount, with string or null values.
            ArrayList<HashMap<String, Object>> data = new ArrayList<>();
            while (calendarCursor.moveToNext()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", "" + calendarCursor.getLong(0));
                String[] columnNames = calendarCursor.getColumnNames();
                // The loop starts at 1 to skip _ID, which is already stored under "id".
                for (int i = 1; i < columnNames.length; i++) {
                    map.put(calendarCursor.getColumnName(i), calendarCursor.getString(i));
                }

                data.add(map);
            }

            if (callback != null) {
                result.put("result", "success");
                result.put("data", data);
                callback.invoke(result);
            }
        }
        // The cursor is closed after both branches; by then the callback has received copies of
        // the row values.
        calendarCursor.close();
    }

    /**
     * Every filter is optional. With null options, or with none of the three fields set, the
     * selection stays null and all calendars are returned. Null options never fail here, unlike in
     * the other handlers.
     */
    public void queryCalendar(JSONObject options, JSCallback callback) {
        HashMap<String, Object> result = new HashMap<>();

        String calendarTitle = null;
        String accountName = null;
        String ownerAccount = null;
        if (options != null) {
            calendarTitle = options.getString("calendarTitle");
            accountName = options.getString("accountName");
            ownerAccount = options.getString("ownerAccount");
        }

        if (!hasPermission(callback)) {
            return;
        }

        List<String> arg = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        // The outer parentheses are always appended but used only when a clause exists. For
        // example, with accountName "a" alone the selection is ((account_name = ?)) with args [a].
        selection.append("(");

        if (!StringUtils.isEmpty(calendarTitle)) {
            selection.append("(");
            selection.append(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
            selection.append(" = ?)");
            arg.add(calendarTitle);
        }

        if (!StringUtils.isEmpty(accountName)) {
            // arg.size() doubles as the flag for "a clause already exists", so " AND " goes only
            // between clauses and never before the first one.
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Calendars.ACCOUNT_NAME);
            selection.append(" = ?)");
            arg.add(accountName);
        }

        if (!StringUtils.isEmpty(ownerAccount)) {
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Calendars.OWNER_ACCOUNT);
            selection.append(" = ?)");
            arg.add(ownerAccount);
        }

        selection.append(")");

        String selection_str = arg.size() > 0 ? selection.toString() : null;
        String[] selection_arg = arg.size() > 0 ? arg.toArray(new String[0]) : null;
        Cursor calendarCursor = mWXSDKInstance.getContext().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, selection_str, selection_arg, null);
        ArrayList<HashMap<String, Object>> map = new ArrayList<>();
        // No matching calendar is reported as "failed", with a msg naming the filters used, rather
        // than as success with an empty list.
        if (calendarCursor.getCount() > 0) {
            while (calendarCursor.moveToNext()) {
                HashMap<String, Object> tempMap = new HashMap<>();
                tempMap.put("id", "" + calendarCursor.getLong(0));
                String[] columnNames = calendarCursor.getColumnNames();
                for (int i = 1; i < columnNames.length; i++) {
                    tempMap.put(calendarCursor.getColumnName(i), calendarCursor.getString(i));
                }

                map.add(tempMap);
            }

            if (callback != null) {
                result.put("result", "success");
                result.put("data", map);
                callback.invoke(result);
            }
        } else {
            if (callback != null) {
                StringBuilder message = new StringBuilder();
                message.append("没有找到符合条件的日历，详情:");
                if (!StringUtils.isEmpty(calendarTitle)) {
                    message.append(" calendarDisplayName:");
                    message.append(calendarTitle);
                }
                if (!StringUtils.isEmpty(accountName)) {
                    message.append(" calendarAccountName:");
                    message.append(accountName);
                }
                if (!StringUtils.isEmpty(ownerAccount)) {
                    message.append(" calendarOwnerAccount:");
                    message.append(ownerAccount);
                }
                result.put("result", "failed");
                result.put("msg", message.toString());
                callback.invoke(result);
            }
        }
        calendarCursor.close();
    }

    /**
     * Deletes every calendar that matches the title and any given account name and owner.
     * Requiring the title keeps the selection from ever being null, so a request without filters
     * cannot reach all calendars.
     */
    public void removeCalendar(JSONObject options, JSCallback callback) {
        HashMap<String, Object> result = new HashMap<>();

        if (options == null) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "options should not be none");
                callback.invoke(result);
            }
            return;
        }

        String calendarTitle = options.getString("calendarTitle");
        if (StringUtils.isEmpty(calendarTitle)) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "calendarTitle 不能为空");
                callback.invoke(result);
            }

            return;
        }

        String accountName = options.getString("accountName");
        String ownerAccount = options.getString("ownerAccount");

        if (!hasPermission(callback)) {
            return;
        }

        List<String> arg = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        selection.append("(");

        if (!StringUtils.isEmpty(calendarTitle)) {
            selection.append("(");
            selection.append(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
            selection.append(" = ?)");
            arg.add(calendarTitle);
        }

        if (!StringUtils.isEmpty(accountName)) {
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Calendars.ACCOUNT_NAME);
            selection.append(" = ?)");
            arg.add(accountName);
        }

        if (!StringUtils.isEmpty(ownerAccount)) {
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Calendars.OWNER_ACCOUNT);
            selection.append(" = ?)");
            arg.add(ownerAccount);
        }

        selection.append(")");

        String selection_str = arg.size() > 0 ? selection.toString() : null;
        String[] selection_arg = arg.size() > 0 ? arg.toArray(new String[0]) : null;
        // resultCount is the number of rows the provider reports deleted. Two matching calendars
        // give data {rows: "2"}, and zero gives a "failed" reply naming the filters.
        int resultCount = mWXSDKInstance.getContext().getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, selection_str, selection_arg);
        if (resultCount == 0) {
            if (callback != null) {
                StringBuilder message = new StringBuilder();
                message.append("没有找到符合条件的日历，详情:");
                if (!StringUtils.isEmpty(calendarTitle)) {
                    message.append(" calendarDisplayName:");
                    message.append(calendarTitle);
                }
                if (!StringUtils.isEmpty(accountName)) {
                    message.append(" calendarAccountName:");
                    message.append(accountName);
                }
                if (!StringUtils.isEmpty(ownerAccount)) {
                    message.append(" calendarOwnerAccount:");
                    message.append(ownerAccount);
                }
                result.put("result", "failed");
                result.put("msg", message.toString());
                callback.invoke(result);
            }
        } else {
            if (callback != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("rows", "" + resultCount);

                result.put("result", "success");
                result.put("data", map);
                callback.invoke(result);
            }
        }
    }

    /**
     * Resolves the target calendar by display name, creating one with local-account defaults when
     * nothing matches. It then inserts the event and, if an "alarm" object is present, one
     * reminder. The calendar is resolved or created before the event fields are validated, so a
     * request rejected for a missing eventTitle can still leave a new calendar behind.
     */
    public void createEvent(JSONObject options, JSCallback callback) {
        HashMap<String, Object> result = new HashMap<>();

        if (options == null) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "options should not be none");
                callback.invoke(result);
            }
            return;
        }

        if (!hasPermission(callback)) {
            return;
        }

        // An empty calendarTitle leaves the selection null, so the first calendar the provider
        // returns is used. A calendar is created in that case only when the device has none, and
        // then its display name is empty or null.
        String calendarTitle = options.getString("calendarTitle");
        String selection_str = null;
        String[] selection_arg = null;
        if (!StringUtils.isEmpty(calendarTitle)) {
            selection_arg = new String[]{calendarTitle};
            selection_str = "((" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
                    + " = ?))";
        }
        Cursor calendarCursor = mWXSDKInstance.getContext().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, selection_str, selection_arg, null);
        // calID stays 0 only when a non-empty cursor cannot move to its first row.
        long calID = 0;
        if (calendarCursor.getCount() == 0) {
            calendarCursor.close();
            TimeZone timeZone = TimeZone.getDefault();

            ContentValues value = new ContentValues();
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarTitle); // 显示名
            value.put(CalendarContract.Calendars.NAME, "calendar"); // 日历名
            value.put(CalendarContract.Calendars.ACCOUNT_NAME, "account_name_local"); // 账户名
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL"); // 账户类型
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "owner_account_local"); // 账户的拥有者
            // 0xFFFF6242 is the same opaque color that createCalendar gets by parsing its default
            // "#FF6242".
            value.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFFF6242);// 日历颜色
            value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER); // 对账户的操作权限
            value.put(CalendarContract.Calendars.VISIBLE, 1); // 设置账户可见
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1); // 设置账户可以进行同步
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID()); // 设置时区
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0); // 组织者不可回应

            Uri.Builder builder = Uri.parse(CALENDAR_URL).buildUpon();
            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
            Uri uri = builder.build();

            Uri account_uri = mWXSDKInstance.getContext().getContentResolver().insert(uri, value); // 添加日历
            if (account_uri == null) { // 添加日历失败
                // A failed calendar insert answers "failed" and returns.
                if (callback != null) {
                    result.put("result", "failed");
                    result.put("msg", "日历创建失败");
                    callback.invoke(result);
                }
                return;
            } else {
                calID = ContentUris.parseId(account_uri);
            }
        } else {
            // When several calendars match, the first row wins and the rest are ignored.
            if (calendarCursor.moveToFirst()) {
                calID = calendarCursor.getLong(0);
            }
            calendarCursor.close();
        }

        String eventTitle = options.getString("eventTitle");//日程标题
        String startTime = options.getString("startTime");//开始时间
        String endTime = options.getString("endTime");//结束时间
        String notes;//日程描述
        // notes becomes the event DESCRIPTION and defaults to an empty string when missing.
        if (StringUtils.isEmpty(options.getString("notes"))) {
            notes = "";
        } else {
            notes = options.getString("notes");
        }
        String url;//日程地址
        if (StringUtils.isEmpty(options.getString("url"))) {
            url = "";
        } else {
            url = options.getString("url");
        }
        String allDay;//是否全天
        if (StringUtils.isEmpty(options.getString("allDay"))) {
            allDay = "";
        } else {
            allDay = options.getString("allDay");
        }
        JSONObject alarm = options.getJSONObject("alarm");//闹钟，读取 relativeOffset
        // All three of eventTitle, startTime and endTime must be non-empty; the first failure
        // stops the call before any event is written.
        if (StringUtils.isEmpty(eventTitle)
                || StringUtils.isEmpty(startTime)
                || StringUtils.isEmpty(endTime)) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "eventTitle, startTime, endTime 不能为空");
                callback.invoke(result);
            }

            return;
        }


        ContentResolver context_resolver = mWXSDKInstance.getContext().getContentResolver();
        ContentValues event = new ContentValues();
        // Start and end are parsed with StringUtils.toLong into epoch milliseconds. Values 3600000
        // apart give a one-hour event.
        event.put(CalendarContract.Events.DTSTART, StringUtils.toLong(startTime));
        event.put(CalendarContract.Events.DTEND, StringUtils.toLong(endTime));
        event.put(CalendarContract.Events.TITLE, eventTitle);
        event.put(CalendarContract.Events.DESCRIPTION, notes);
        event.put(CalendarContract.Events.CALENDAR_ID, calID); // 插入到查到或新建的日历下
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Only the exact string "true" makes the event all-day, so values such as "1" or "TRUE"
        // produce a timed event.
        event.put(CalendarContract.Events.ALL_DAY, "true".equals(allDay) ? 1 : 0);
        // HAS_ALARM is set to 1 whether or not an alarm object was sent.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        Uri event_uri = context_resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (event_uri == null) { // 添加日历事件失败
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "日历事件创建失败");
                callback.invoke(result);
            }
        } else {
            long event_id = ContentUris.parseId(event_uri);
            if (alarm != null) {
                // A missing relativeOffset gives 0 minutes, which is an alert at the start time;
                // "15" gives an alert 15 minutes before DTSTART.
                int offset = alarm.getString("relativeOffset") == null ? 0 : StringUtils.toInt(alarm.getString("relativeOffset"));
                ContentValues reminderEvent = new ContentValues();
                reminderEvent.put(CalendarContract.Reminders.EVENT_ID, event_id);
                reminderEvent.put(CalendarContract.Reminders.MINUTES, offset); // 提前多少分钟进行提醒
                reminderEvent.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT); // 用到的方法

                Uri reminder_uri = mWXSDKInstance.getContext().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderEvent); // 添加事件的提醒
                // The success reply here uses "eventId" and "reminderId". Without an alarm it uses
                // "id". When the reminder insert fails, the reply is "failed" even though the event
                // exists.
                if (reminder_uri != null) {
                    if (callback != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("eventId", "" + event_id);
                        map.put("reminderId", "" + ContentUris.parseId(reminder_uri));

                        result.put("result", "success");
                        result.put("data", map);
                        callback.invoke(result);
                    }
                } else {
                    if (callback != null) {
                        result.put("result", "failed");
                        result.put("msg", "添加提醒失败");
                        callback.invoke(result);
                    }
                }
            } else {
                if (callback != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("id", "" + event_id);

                    result.put("result", "success");
                    result.put("data", map);
                    callback.invoke(result);
                }
            }
        }
    }

    /**
     * Filters by exact title and by a time window: events starting at or after startTime and
     * ending at or before endTime. When all three filters are empty the selection is null and
     * every event on the device is returned.
     */
    public void queryEvent(JSONObject options, JSCallback callback) {
        HashMap<String, Object> result = new HashMap<>();

        if (options == null) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "options should not be none");
                callback.invoke(result);
            }
            return;
        }

        if (!hasPermission(callback)) {
            return;
        }

        String eventTitle = options.getString("eventTitle");
        String startTime = options.getString("startTime");
        String endTime = options.getString("endTime");

        List<String> arg = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        selection.append("(");

        if (!StringUtils.isEmpty(eventTitle)) {
            selection.append("(");
            selection.append(CalendarContract.Events.TITLE);
            selection.append(" = ?)");
            arg.add(eventTitle);
        }

        if (!StringUtils.isEmpty(startTime)) {
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Events.DTSTART);
            selection.append(" >= ?)");
            // startTime and endTime are bound as strings, not parsed to numbers. For example,
            // startTime "1000" and endTime "5000" with no title give ((dtstart >= ?) AND (dtend <=
            // ?)) with args [1000, 5000].
            arg.add(startTime);
        }

        if (!StringUtils.isEmpty(endTime)) {
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Events.DTEND);
            selection.append(" <= ?)");
            arg.add(endTime);
        }

        selection.append(")");

        String selection_str = arg.size() > 0 ? selection.toString() : null;
        String[] selection_arg = arg.size() > 0 ? arg.toArray(new String[0]) : null;
        // EVENT_PROJECTION puts _ID first, so each row map holds id, title, dtstart and dtend as
        // string values.
        Cursor calendarCursor = mWXSDKInstance.getContext().getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection_str, selection_arg, null);
        ArrayList<HashMap<String, Object>> map = new ArrayList<>();
        // No matching event is reported as "failed", with a msg naming the filters used, rather
        // than as success with an empty list.
        if (calendarCursor.getCount() > 0) {

            while (calendarCursor.moveToNext()) {
                HashMap<String, Object> tempMap = new HashMap<>();
                tempMap.put("id", "" + calendarCursor.getLong(0));
                String[] columnNames = calendarCursor.getColumnNames();
                for (int i = 1; i < columnNames.length; i++) {
                    tempMap.put(calendarCursor.getColumnName(i), calendarCursor.getString(i));
                }

                map.add(tempMap);
            }

            if (callback != null) {
                result.put("result", "success");
                result.put("data", map);
                callback.invoke(result);
            }
        } else {
            if (callback != null) {
                StringBuilder message = new StringBuilder();
                message.append("没有找到符合条件的事件，详情:");
                if (!StringUtils.isEmpty(eventTitle)) {
                    message.append(" eventTitle:");
                    message.append(eventTitle);
                }
                if (!StringUtils.isEmpty(startTime)) {
                    message.append(" startTime:");
                    message.append(startTime);
                }
                if (!StringUtils.isEmpty(endTime)) {
                    message.append(" endTime:");
                    message.append(endTime);
                }
                result.put("result", "failed");
                result.put("msg", message.toString());
                callback.invoke(result);
            }
        }
        calendarCursor.close();
    }

    public void removeEvent(JSONObject options, JSCallback callback) {
        HashMap<String, Object> result = new HashMap<>();

        if (options == null) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "options should not be none");
                callback.invoke(result);
            }

            return;
        }

        String eventTitle = options.getString("eventTitle");
        String startTime = options.getString("startTime");
        String endTime = options.getString("endTime");

        // At least one filter must be set, which keeps the selection non-null. A null where clause
        // would make the delete apply to every event row.
        if (StringUtils.isEmpty(eventTitle)
                && StringUtils.isEmpty(startTime)
                && StringUtils.isEmpty(endTime)) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "eventTitle、startTime、endTime 不能全都为空");
                callback.invoke(result);
            }
            return;
        }

        if (!hasPermission(callback)) {
            return;
        }

        // Uses the same title and time-window selection as queryEvent, but deletes every matching
        // event across all calendars.
        List<String> arg = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        selection.append("(");

        if (!StringUtils.isEmpty(eventTitle)) {
            selection.append("(");
            selection.append(CalendarContract.Events.TITLE);
            selection.append(" = ?)");
            arg.add(eventTitle);
        }

        if (!StringUtils.isEmpty(startTime)) {
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Events.DTSTART);
            selection.append(" >= ?)");
            arg.add(startTime);
        }

        if (!StringUtils.isEmpty(endTime)) {
            if (arg.size() > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(CalendarContract.Events.DTEND);
            selection.append(" <= ?)");
            arg.add(endTime);
        }

        selection.append(")");

        String selection_str = arg.size() > 0 ? selection.toString() : null;
        String[] selection_arg = arg.size() > 0 ? arg.toArray(new String[0]) : null;

        // Logs the final where clause and its argument list, so a delete that matches nothing can
        // be compared against the bound values.
        Log.e(TAG, "removeEvent: ---------" + selection_str + "\nargs:" + arg);
        int resultCount = mWXSDKInstance.getContext().getContentResolver().delete(CalendarContract.Events.CONTENT_URI, selection_str, selection_arg);
        if (resultCount == 0) {
            if (callback != null) {
                StringBuilder message = new StringBuilder();
                message.append("没有找到符合条件的事件，详情:");
                if (!StringUtils.isEmpty(eventTitle)) {
                    message.append(" eventTitle:");
                    message.append(eventTitle);
                }
                if (!StringUtils.isEmpty(startTime)) {
                    message.append(" startTime:");
                    message.append(startTime);
                }
                if (!StringUtils.isEmpty(endTime)) {
                    message.append(" endTime:");
                    message.append(endTime);
                }
                result.put("result", "failed");
                result.put("msg", message.toString());
                callback.invoke(result);
            }
        } else {
            if (callback != null) {
                HashMap<String, Object> map = new HashMap<>();
                // The reply carries the number of deleted rows as a string, for example "3" when
                // three events matched.
                map.put("rows", "" + resultCount);

                result.put("result", "success");
                result.put("data", map);
                callback.invoke(result);
            }
        }
    }

    /**
     * Adds one reminder to an existing event chosen by eventID. A missing eventID, or one that
     * parses to 0, is rejected before the permission check.
     */
    public void createReminder(JSONObject options, JSCallback callback) {
        HashMap<String, Object> result = new HashMap<>();

        if (options == null) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "options should not be none");
                callback.invoke(result);
            }
            return;
        }

        long eventID = options.getString("eventID") == null ? 0L : StringUtils.toLong(options.getString("eventID"));
        // relativeOffset is the number of minutes before the event start and is 0 when missing.
        int relativeOffset = options.getString("relativeOffset") == null ? 0 : StringUtils.toInt(options.getString("relativeOffset"));
        if (eventID == 0) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "eventTitle、startTime、endTime 不能全都为空");
                callback.invoke(result);
            }
            return;
        }

        if (!hasPermission(callback)) {
            return;
        }

        ContentValues reminderEvent = new ContentValues();
        reminderEvent.put(CalendarContract.Reminders.EVENT_ID, eventID);
        reminderEvent.put(CalendarContract.Reminders.MINUTES, relativeOffset); // 提前多少分钟进行提醒
        // This handler uses METHOD_ALARM, while createEvent and insertCalendarEvent use
        // METHOD_ALERT.
        reminderEvent.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALARM); // 用到的方法

        Uri reminder_uri = mWXSDKInstance.getContext().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminderEvent); // 添加事件的提醒
        if (reminder_uri == null) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "添加提醒失败");
                callback.invoke(result);
            }
        } else {
            if (callback != null) {
                HashMap<String, Object> map = new HashMap<>();
                // The reply's "id" is the new reminder row id, taken from the last path segment of
                // the returned URI.
                map.put("id", "" + ContentUris.parseId(reminder_uri));

                result.put("result", "success");
                result.put("data", map);
                callback.invoke(result);
            }
        }
    }

    public void queryReminder(JSONObject options, JSCallback callback) {
        HashMap<String, Object> result = new HashMap<>();

        if (options == null) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "options should not be none");
                callback.invoke(result);
            }
            return;
        }

        if (!hasPermission(callback)) {
            return;
        }
    }

    public void removeReminder(JSONObject options, JSCallback callback) {
        HashMap<String, Object> result = new HashMap<>();

        if (options == null) {
            if (callback != null) {
                result.put("result", "failed");
                result.put("msg", "options should not be none");
                callback.invoke(result);
            }
            return;
        }

        if (!hasPermission(callback)) {
            return;
        }
    }
}
