/*
 * Converts download task beans to and from JSON strings, writing dates as "yyyy-MM-dd HH:mm:ss".
 * It also maps textual state codes to the TASK_ status constants. getJsonStrFromBean writes the
 * same keys that getBeanFromStr reads. The private date helpers handle both directions and never
 * throw.
 */
package com.talletia.iptvclient.android.androidsdk.player.download;

import android.util.Log;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJsonToolHttp {

    /**
     * Status values stored in a bean's taskStatus and returned by getDownloadStatus.
     */
    public static final int TASK_DOWNLOADING = 0;
    public static final int TASK_STOPPED = 1;
    public static final int TASK_PAUSED = 2;
    public static final int TASK_WAITING = 3;
    public static final int TASK_DONE = 4;

    private final static String LOG_TAG = "DownloadTaskMgr";

    private final static String JSON_KEY_TASKID = "taskID";
    private final static String JSON_KEY_TASKDEF = "taskDefinition";
    private final static String JSON_KEY_TASKSTATUS = "taskStatus";
    private final static String JSON_KEY_SIZEDONE = "sizeAlreadyDownloaded";
    private final static String JSON_KEY_TASKADDDATE = "taskAddDate";
    private final static String JSON_KEY_VIDEONAME = "videoName";
    private final static String JSON_KEY_VIDEOSIZE = "videoSize";
    private final static String JSON_KEY_EXPDATE = "expiredDate";
    private final static String JSON_KEY_COVERPATH = "coverPath";
    private final static String JSON_KEY_DOWNLOADURL = "downloadURL";
    private final static String JSON_KEY_DRM = "isDrm";
    private final static String JSON_KEY_CONTENTCODE = "contentCode";
    private final static String JSON_KEY_COLUMNCODE = "columnCode";
    private final static String JSON_KEY_ACTORS = "actor";
    private final static String JSON_KEY_DIRECTOR = "director";
    private final static String JSON_KEY_DESCRIPTION = "description";
    private final static String format = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns null only for the literal text "null". Any other input yields a bean, even when
     * parsing fails part-way.
     */
    public static DownloadTaskBeanHttp getBeanFromStr(String jsonStr) {
        DownloadTaskBeanHttp task = null;
        if ("null".equals(jsonStr)) {
            return null;
        }
        task = new DownloadTaskBeanHttp();
        Log.d(LOG_TAG, "Begin to transfer JsonStr To DownloadTask Bean, JsonStr:"
                + jsonStr);
        JSONObject taskJsonTemp = null;
        try {
            JSONObject taskJson = new JSONObject(jsonStr);
            // Kept outside the try so the optional keys below can still be read after a required
            // key is missing. It stays null only when the text itself cannot be parsed as a JSON
            // object.
            taskJsonTemp = taskJson;
            // Required keys are read in this order. The first missing one throws, and every field
            // after it is left unset.
            task.setTaskID(taskJson.getString(JSON_KEY_TASKID));
            task.setCoverPath(taskJson.getString(JSON_KEY_COVERPATH));
            task.setDownloadUrl(taskJson.getString(JSON_KEY_DOWNLOADURL));
            // A missing expiredDate becomes null. A present but unparseable one becomes the
            // current time through formatToDate.
            task.setExpiredDate(taskJson.has(JSON_KEY_EXPDATE) ? formatToDate(taskJson
                    .getString(JSON_KEY_EXPDATE)) : null);
            task.setSizeAlreadyDownloaded(taskJson.getLong(JSON_KEY_SIZEDONE));
            task.setTaskAddDate(formatToDate(taskJson
                    .getString(JSON_KEY_TASKADDDATE)));
            task.setTaskDefinition(taskJson.getString(JSON_KEY_TASKDEF));
            task.setTaskStatus(taskJson.getInt(JSON_KEY_TASKSTATUS));
            task.setVideoName(taskJson.getString(JSON_KEY_VIDEONAME));
            task.setVideoSize(taskJson.getLong(JSON_KEY_VIDEOSIZE));
            task.setIsDrm(taskJson.getString(JSON_KEY_DRM));
        } catch (JSONException e) {
            LogEx.d(LOG_TAG, "jsonStr to DownloadTaskBean Error!");
            e.printStackTrace();
        }
        // Each optional key has its own try, so one missing key blanks only that field. Catching
        // Exception also covers a null taskJsonTemp, in which case all five fields become "".
        try {
            task.setColumeCode((taskJsonTemp.getString(JSON_KEY_COLUMNCODE)));
        } catch (Exception e) {
            task.setColumeCode("");
        }
        try {
            task.setContentCode(taskJsonTemp.getString(JSON_KEY_CONTENTCODE));
        } catch (Exception e) {
            task.setContentCode("");
        }
        try {
            task.setActors(taskJsonTemp.getString(JSON_KEY_ACTORS));
        } catch (Exception e) {
            task.setActors("");
        }
        try {
            task.setDirctor(taskJsonTemp.getString(JSON_KEY_DIRECTOR));
        } catch (Exception e) {
            task.setDirctor("");
        }
        try {
            task.setDescription(taskJsonTemp.getString(JSON_KEY_DESCRIPTION));
        } catch (Exception e) {
            task.setDescription("");
        }
        LogEx.d(LOG_TAG, "Finish to transfer JsonStr To DownloadTaskBean");
        return task;
    }

    /**
     * Null dates are left out of the output. On reading back, a missing expiredDate becomes null,
     * while a missing taskAddDate makes getBeanFromStr stop at that key.
     */
    public static String getJsonStrFromBean(DownloadTaskBeanHttp task) {
        LogEx.d(LOG_TAG, "Begin to transfer DownloadTaskBean To JsonStr");
        JSONObject taskJson = new JSONObject();
        try {
            taskJson.put(JSON_KEY_TASKID, task.getTaskID());
            taskJson.put(JSON_KEY_TASKDEF, task.getTaskDefinition());
            taskJson.put(JSON_KEY_TASKSTATUS, task.getTaskStatus());
            taskJson.put(JSON_KEY_SIZEDONE, task.getSizeAlreadyDownloaded());
            if (task.getTaskAddDate() != null) {
                taskJson.put(JSON_KEY_TASKADDDATE,
                        formatToString(task.getTaskAddDate()));
            }
            taskJson.put(JSON_KEY_VIDEONAME, task.getVideoName());
            taskJson.put(JSON_KEY_VIDEOSIZE, task.getVideoSize());
            if (task.getExpiredDate() != null) {
                taskJson.put(JSON_KEY_EXPDATE,
                        formatToString(task.getExpiredDate()));
            }
            taskJson.put(JSON_KEY_COVERPATH, task.getCoverPath());
            taskJson.put(JSON_KEY_DOWNLOADURL, task.getDownloadUrl());
            taskJson.put(JSON_KEY_DRM, task.getIsDrm());
            String columeCode = task.getColumeCode();
            String contenCode = task.getContentCode();
            // Null column and content codes become "" so both keys are always written, because
            // org.json drops a key whose value is null. Actors, director and description are put
            // as they are, so null ones are omitted and read back as "".
            if (columeCode == null) {
                columeCode = "";
            }
            if (contenCode == null) {
                contenCode = "";
            }
            taskJson.put(JSON_KEY_COLUMNCODE, columeCode);
            taskJson.put(JSON_KEY_CONTENTCODE, contenCode);
            taskJson.put(JSON_KEY_ACTORS, task.getActors());
            taskJson.put(JSON_KEY_DIRECTOR, task.getDirctor());
            taskJson.put(JSON_KEY_DESCRIPTION, task.getDescription());
        } catch (JSONException e) {
            LogEx.d(LOG_TAG, "DownloadTaskBean to jsonStr Error!");
            e.printStackTrace();
        }
        // Runs even after a JSONException and serializes whichever keys were put before it.
        String ret = taskJson.toString();
        LogEx.d(LOG_TAG, "Finish to transfer DownloadTaskBean To JsonStr :"
                + ret);
        return ret;
    }

    /**
     * A new formatter is made per call, so no SimpleDateFormat instance is shared between threads.
     * Formatting failure gives "".
     */
    private static String formatToString(Date date) {
        String dateStr = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            dateStr = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Never returns null. Any parse failure, such as the text "abc" or a null string, yields the
     * current time instead.
     */
    private static Date formatToDate(String dateStr) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            date = sdf.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * The incoming codes do not match the constants' values. "0" maps to TASK_DONE (4), "1" to
     * TASK_DOWNLOADING (0) and "-1" to TASK_STOPPED (1). "2", null and any other text map to
     * TASK_WAITING (3). TASK_PAUSED is never returned.
     */
    public static int getDownloadStatus(String stateCode) {
        int state = TASK_WAITING;
        if ("0".equals(stateCode)) {
            state = TASK_DONE;
        } else if ("1".equals(stateCode)) {
            state = TASK_DOWNLOADING;
        } else if ("-1".equals(stateCode)) {
            state = TASK_STOPPED;
        } else if ("2".equals(stateCode)) {
            state = TASK_WAITING;
        } else {
            state = TASK_WAITING;
        }
        return state;
    }
}
