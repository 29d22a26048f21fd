/*
 * Maps a page's permission code to the Android manifest permissions that must be requested for it.
 * getManifestNames fills a new list in a single switch. Several codes add permissions only on
 * newer API levels, so the same code can yield an empty list on older devices. Codes with no case
 * also return an empty list.
 */
package com.galdanex.fanli.weex.module.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission codes used by the pages, and the manifest permissions each stands for.
 * Codes: 0 calendar, 1 camera, 2 contacts, 3 location, 4 location always, 5 location when in use,
 * 7 microphone, 8 phone, 11 sensors, 12 sms, 13 speech, 14 storage, 16 notification,
 * 17 media location, 18 activity recognition. Other codes name no Android permission.
 */
public class PermissionUtils {

    /**
     * @return the manifest permissions of the code; empty when the code names none
     */
    public static List<String> getManifestNames(Context context, int code) {
        // A new list is made on each call, so callers may change the result without affecting
        // later calls.
        List<String> names = new ArrayList<>();
        switch (code) {
            case 0:
                names.addAll(Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR));
                break;
            case 1:
                names.add(Manifest.permission.CAMERA);
                break;
            case 2:
                names.addAll(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.GET_ACCOUNTS));
                break;
            // Code 4 has no break: on API 29 and later it adds background location, then falls
            // through to the coarse and fine pair it shares with codes 3 and 5. Example: code 4
            // gives three names on API 30 and two on API 28.
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    names.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
            case 3:
            case 5:
                names.addAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION));
                break;
            case 7:
            // Codes 7 and 13 both map to audio recording alone.
            case 13:
                names.add(Manifest.permission.RECORD_AUDIO);
                break;
            case 8:
                names.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE));
                break;
            case 11:
                names.add(Manifest.permission.BODY_SENSORS);
                break;
            case 12:
                names.addAll(Arrays.asList(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_SMS));
                break;
            case 14:
                names.addAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE));
                break;
            case 16:
                // The notification permission exists only from API 33, so below that code 16
                // returns an empty list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    names.add(Manifest.permission.POST_NOTIFICATIONS);
                }
                break;
            case 17:
                // Codes 17 and 18 likewise return an empty list below API 29.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    names.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
                }
                break;
            case 18:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    names.add(Manifest.permission.ACTIVITY_RECOGNITION);
                }
                break;
            default:
                break;
        }
        return names;
    }
}
