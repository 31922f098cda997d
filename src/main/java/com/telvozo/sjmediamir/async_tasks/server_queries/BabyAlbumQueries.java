/*
 * Sends baby-album requests to the server: posting a photo and adding, removing or listing
 * children. Each method validates its input and builds form pairs ending with the stored token. It
 * sends them through makePost from ServerQueries and maps the outcome to an IServerQueryListener
 * code. Along the way it sets errorMessage for the user, and on some successes updates the local
 * database or outputObject. Each call reads the incomingObject given to the constructor, and the
 * type it needs differs per method.
 */
package com.telvozo.sjmediamir.async_tasks.server_queries;

import android.content.Context;
import android.util.Pair;

import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.LocationInfo;
import com.telvozo.sjmediamir.models.photo_info.ChildInfo;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfo;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoFields;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyAlbumQueries extends ServerQueries {

    public BabyAlbumQueries(Context context, String link, Object incomingObject) {
        super(context, link, incomingObject);
    }

    /**
     * A null userId returns CODE_NOT_AUTH, but a missing or wrong-typed incomingObject throws,
     * since that is a caller error and not a user one.
     */
    public int sendPhotoInfo(String userId) {
        if (userId == null) {
            errorMessage = "Вы не авторизированы!";
            return IServerQueryListener.CODE_NOT_AUTH;
        }

        if (incomingObject == null) {
            throw new NullPointerException("incomingObject == null");
        }

        if (!(incomingObject instanceof PhotoInfoFields)) {
            throw new IllegalArgumentException("incomingObject must be instance of PhotoInfoFields");
        }

        PhotoInfoFields photoFieldsBaby = (PhotoInfoFields) incomingObject;

        // The photo's path, comment, child, tags and location are read from this converted object,
        // but on success the original fields object is what gets saved locally.
        PhotoInfo photoInfo = photoFieldsBaby.toPhotoInfoOld();

        List<Pair<String, String>> reqParams = new ArrayList<>();

        reqParams.add(new Pair<String, String>("user_id", userId));
        reqParams.add(new Pair<>("comment", photoInfo.getComment()));

        ChildInfo childInfo = photoInfo.getChildInfo();

        // With no child chosen, the request is abandoned before anything is sent.
        if (childInfo == null) {
            errorMessage = "Не выбран ребенок!";
            return IServerQueryListener.CODE_NOT_ALL_PARAMETERS;
        }

        reqParams.add(new Pair<>("child_id", String.valueOf(childInfo.getId())));
        reqParams.add(new Pair<>("child_age", photoInfo.makeAgeText()));

        // Each tag is a separate "tags[]" pair, so two tags send the key twice.
        for (String tag: photoInfo.getTags()) {
            reqParams.add(new Pair<>("tags[]", tag));
        }

        LocationInfo locationInfo = photoInfo.getLocation();

        // Latitude, longitude and place name are sent together or not at all.
        if (locationInfo != null) {
            reqParams.add(new Pair<>("latitude", String.valueOf(locationInfo.getLatitude())));
            reqParams.add(new Pair<>("longitude", String.valueOf(locationInfo.getLongitude())));
            reqParams.add(new Pair<>("geo_name", locationInfo.getLocationName()));
        }

        reqParams.add(new Pair<>("token", SummaryUserData.getInstance(context).getToken()));

        // The photo's name is used as its file path for the upload.
        File photoFile = new File(photoInfo.getName());

        try {
            JSONObject jsonObject = makePost("/sj-api/post_photo", reqParams, photoFile, true);

            if (jsonObject == null) {
                errorMessage = "Ошибка соединения с сервером!";
                return IServerQueryListener.CODE_SERVER_ERROR;
            } else {
                try {
                    // Only a "success" value equal to "true", in any case, counts. A false value
                    // or a missing key falls through to CODE_OTHER_ERRORS, and the local record is
                    // left untouched.
                    if ("true".equalsIgnoreCase(jsonObject.getString("success"))) {
                        DatabaseHelper.getInstance(context).updatePhotoInfo(photoFieldsBaby);

                        return IServerQueryListener.CODE_ALL_RIGHT;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // Any I/O failure during the post is reported as a timeout, without setting
            // errorMessage.
            return IServerQueryListener.CODE_TIMEOUT;
        }

        return IServerQueryListener.CODE_OTHER_ERRORS;
    }

    public int addChild(String userId) {
        if (userId == null) {
            errorMessage = "Вы не авторизированы!";
            return IServerQueryListener.CODE_NOT_AUTH;
        }

        if (incomingObject == null) {
            throw new NullPointerException("incomingObject == null");
        }

        if (!(incomingObject instanceof ChildInfo)) {
            throw new IllegalArgumentException("incomingObject must be instance of ChildInfo");
        }

        ChildInfo childInfo = (ChildInfo) incomingObject;

        String childName = childInfo.getName();
        // The birth date is sent as yyyy-MM-dd; a null here is treated as not entered.
        String dateOfBirth = childInfo.getDateOfBirth("yyyy-MM-dd");

        if (childName == null) {
            errorMessage = "Не введено имя ребенка!";
            return IServerQueryListener.CODE_NOT_ALL_PARAMETERS;
        }
        if (dateOfBirth == null) {
            errorMessage = "Не введена дата рождения ребенка!";
            return IServerQueryListener.CODE_NOT_ALL_PARAMETERS;
        }

        List<Pair<String, String>> reqParams = new ArrayList<>();

        reqParams.add(new Pair<String, String>("user_id", userId));
        reqParams.add(new Pair<>("name", childName));
        reqParams.add(new Pair<>("birth_date", dateOfBirth));
        reqParams.add(new Pair<>("token", SummaryUserData.getInstance(context).getToken()));

        try {
            JSONObject jsonObject = makePost("/sj-api/add_child", reqParams, null);

            if (jsonObject == null) {
                errorMessage = "Ошибка соединения с сервером!";
                return IServerQueryListener.CODE_SERVER_ERROR;
            } else {
                try {
                    if ("true".equalsIgnoreCase(jsonObject.getString("success"))) {
                        // The server-assigned id is stored on the caller's ChildInfo before the
                        // local insert. If "child_id" is absent, the JSONException skips the
                        // insert and returns CODE_OTHER_ERRORS.
                        childInfo.setId(jsonObject.getInt("child_id"));

                        DatabaseHelper.getInstance(context).addChildInfo(childInfo);

                        return IServerQueryListener.CODE_ALL_RIGHT;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            return IServerQueryListener.CODE_TIMEOUT;
        }

        return IServerQueryListener.CODE_OTHER_ERRORS;
    }

    public int removeChild(String userId) {
        if (userId == null) {
            errorMessage = "Вы не авторизированы!";
            return IServerQueryListener.CODE_NOT_AUTH;
        }

        if (incomingObject == null) {
            throw new NullPointerException("incomingObject == null");
        }

        if (!(incomingObject instanceof Integer)) {
            throw new IllegalArgumentException("incomingObject must be instance of Integer");
        }

        // The child id must be passed as a boxed Integer and is sent as its decimal string.
        int childId = (Integer) incomingObject;

        List<Pair<String, String>> reqParams = new ArrayList<>();

        reqParams.add(new Pair<String, String>("user_id", userId));
        reqParams.add(new Pair<>("child_id", String.valueOf(childId)));
        reqParams.add(new Pair<>("token", SummaryUserData.getInstance(context).getToken()));

        try {
            JSONObject jsonObject = makePost("/sj-api/remove_child", reqParams, null);

            if (jsonObject == null) {
                errorMessage = "Ошибка соединения с сервером!";
                return IServerQueryListener.CODE_SERVER_ERROR;
            } else {
                try {
                    // A successful removal returns at once, with no local database change here.
                    if ("true".equalsIgnoreCase(jsonObject.getString("success"))) {
                        return IServerQueryListener.CODE_ALL_RIGHT;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            return IServerQueryListener.CODE_TIMEOUT;
        }

        return IServerQueryListener.CODE_OTHER_ERRORS;
    }

    /**
     * Needs no incomingObject. On success the parsed list becomes outputObject and replaces the
     * local child records.
     */
    public int getAllChildren(String userId) {
        if (userId == null) {
            errorMessage = "Вы не авторизированы!";
            return IServerQueryListener.CODE_NOT_AUTH;
        }

        List<Pair<String, String>> reqParams = new ArrayList<>();

        reqParams.add(new Pair<String, String>("user_id", userId));
        reqParams.add(new Pair<>("token", SummaryUserData.getInstance(context).getToken()));

        try {
            JSONObject jsonObject = makePost("/sj-api/get_children", reqParams, null);

            if (jsonObject == null) {
                errorMessage = "Ошибка соединения с сервером!";
                return IServerQueryListener.CODE_SERVER_ERROR;
            } else {
                try {
                    if ("true".equalsIgnoreCase(jsonObject.getString("success"))) {
                        List<ChildInfo> childInfos = new ArrayList<>();

                        JSONArray jsonArray = jsonObject.getJSONArray("children");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A child entry with a missing field or an unparsable date is skipped,
                            // but the rest are kept. Three entries with one bad date yield a list
                            // of two.
                            try {
                                JSONObject childJSON = jsonArray.getJSONObject(i);

                                ChildInfo childInfo = new ChildInfo();

                                childInfo.setId(childJSON.getInt("child_id"));
                                childInfo.setName(childJSON.getString("display_name"));
                                childInfo.setDateOfBirth(childJSON.getString("birth_date"), "yyyy-MM-dd");
                                childInfo.setParentId(userId);

                                childInfos.add(childInfo);
                            } catch (JSONException | ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        outputObject = childInfos;

                        // The local table is rewritten with whatever parsed, even an empty list. A
                        // missing "children" array throws before this point, so nothing is
                        // rewritten.
                        DatabaseHelper.getInstance(context).rewriteChildInfos(childInfos);

                        return IServerQueryListener.CODE_ALL_RIGHT;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            return IServerQueryListener.CODE_TIMEOUT;
        }

        return IServerQueryListener.CODE_OTHER_ERRORS;
    }
}
