/*
 * Bridge object whose @JavascriptInterface methods page scripts call, bound as SJ by
 * CustomWebView. Many calls build an Item of a given type and pass it to OnClickHelper to run an
 * app action: photo, comments, video, phone or auth. Others write through DatabaseHelper (tools,
 * sweet-tea orders, item hover flags), return user, device and push ids, or delegate to
 * VkSdkActivity and GoogleCalendar. Bridge calls arrive on a background thread, so onPhoto and
 * createNewTool post their work to runOnUiThread. Several methods cast the context to Activity or
 * to a specific activity subclass.
 */
package com.telvozo.sjmediamir.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.pushbots.push.Pushbots;
import com.telvozo.sjmediamir.HtmlActivity;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.items_info.ItemInfo;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.sweet_tea.SweetTeaOrder;
import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.ActivitiesStack;
import com.telvozo.sjmediamir.tools.DeviceDataHandler;
import com.telvozo.sjmediamir.tools.GoogleCalendar;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.ui.activities.IntentActivity;
import com.telvozo.sjmediamir.ui.activities.VkSdkActivity;

import rx.Subscription;

public class WebAppInterface {
    private Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void onPhoto() {
        ((Activity) context).runOnUiThread(() -> {
            Item item = new Item();
            item.setType(Item.TYPE_PHOTO);
            new OnClickHelper(context, item).doListenerActions();
        });
    }

    private void onFinish() {
        // Closes the non-main activities through the shared stack; used when a tool flow
        // completes.
        ActivitiesStack.getInstance().finishNotMainActivities();
    }

    @JavascriptInterface
    public void onToolAdded(String name) {
        // An empty name only shows a prompt toast asking for a tool name, and nothing is saved; a
        // null name throws NullPointerException.
        if (name.length() == 0) {
            showToast("Введите название инструмента!");
        } else {
            createNewTool(name);
        }
    }

    @JavascriptInterface
    public void onToolGetFinish() {
        DatabaseHelper.getInstance(context).updateLastReportPhoto();
        // Records the last report photo in the database, then closes the flow's activities.
        onFinish();
    }

    private void createNewTool(String name) {
        ((Activity) context).runOnUiThread(() -> {
            TmcUserData tmcUserData = TmcUserData.getInstance(context);

            Tool tool = new Tool();
            // The inventory number is read before incrementLastToolId runs, so the stored tool
            // keeps this number and the counter advances only after the tool is saved.
            tool.setInventoryNumber(tmcUserData.getNextInventoryNumber());
            tool.setName(name);
            tool.setDeleted(false);
            // The photo URL last recorded in AnswersStore is attached to the new tool.
            String photoUrl = AnswersStore.getInstance().getLastPhotoUrl();
            tool.setPhotoUrl(photoUrl);

            DatabaseHelper.getInstance(context).updateTool(tool);

            TmcUserData.getInstance(context).incrementLastToolId();

            showToast(name + " добавлен!");
            onFinish();
        });
    }

    @JavascriptInterface
    public void openComments(String postId, String title) {
        Item item = new Item();
        item.setTitle(title);
        item.setType(Item.TYPE_COMMENT);
        item.setPostId(postId);
        new OnClickHelper(context, item).doListenerActions();
    }

    @JavascriptInterface
    public void openComments(String postId) {
        // The single-argument overload supplies a fixed Russian default title meaning "Add
        // comment".
        openComments(postId, "Добавить комментарий");
    }

    @JavascriptInterface
    public void playVideo(String url) {
        Item item = new Item();
        item.setFileName(url);
        item.setType(Item.TYPE_VIDEO);
        new OnClickHelper(context, item).doListenerActions();
    }

    @JavascriptInterface
    public void repost(String url, String message) {
        // Reposting works only when the page is hosted in VkSdkActivity; otherwise a generic error
        // toast is shown.
        if (context instanceof VkSdkActivity) {
            ((VkSdkActivity) context).repostAndInvite(url, message, null, null);
        } else {
            showToast(context.getString(R.string.error));
        }
    }

    @JavascriptInterface
    public void repostAndInvate(String url, String message, String dialogTitle, String dialogMessage) {
        if (context instanceof VkSdkActivity) {
            ((VkSdkActivity) context).repostAndInvite(url, message, dialogTitle, dialogMessage);
        } else {
            showToast(context.getString(R.string.error));
        }
    }

    @JavascriptInterface
    public void repostAndInvate(String url, String message, String dialogTitle, String dialogMessage, String groupId1, String groupId2) {
        // Passes exactly two group ids to the matching repostAndInvite overload.
        if (context instanceof VkSdkActivity) {
            ((VkSdkActivity) context).repostAndInvite(url, message, dialogTitle, dialogMessage, groupId1, groupId2);
        } else {
            showToast(context.getString(R.string.error));
        }
    }

    @JavascriptInterface
    public void repostAndInvate(String url, String message, String dialogTitle, String dialogMessage, String... groupIds) {
        // The varargs group ids reach repostAndInvite as an array.
        if (context instanceof VkSdkActivity) {
            ((VkSdkActivity) context).repostAndInvite(url, message, dialogTitle, dialogMessage, groupIds);
        } else {
            showToast(context.getString(R.string.error));
        }
    }


    @JavascriptInterface
    public void sweetTeaOnOrder(String code, String name, double price, double orderCount, double leftInShop, String orderUnit, String userNote) {
        // The overloads chain down to the 11-argument version. This one adds a null basketId; the
        // next adds createdAndMoved and movedFromExists of 0 and a null departmentId.
        sweetTeaOnOrder(code, name, price, orderCount, leftInShop, orderUnit, userNote, null);
    }

    @JavascriptInterface
    public void sweetTeaOnOrder(String code, String name, double price, double orderCount, double leftInShop, String orderUnit, String userNote, String basketId) {
        sweetTeaOnOrder(code, name, price, orderCount, leftInShop, orderUnit, 0, 0, null, userNote, basketId);
    }

    @JavascriptInterface
    public void sweetTeaOnOrder(String code, String name, double price, double orderCount, double leftInShop, String orderUnit, double createdAndMoved, double movedFromExists, String departmentId, String userNote) {
        // The 10-argument form keeps the department fields and only adds a null basketId.
        sweetTeaOnOrder(code, name, price, orderCount, leftInShop, orderUnit, createdAndMoved, movedFromExists, departmentId, userNote, null);
    }

    @JavascriptInterface
    public void sweetTeaOnOrder(String code, String name, double price, double orderCount, double leftInShop, String orderUnit, double createdAndMoved, double movedFromExists, String departmentId, String userNote, String basketId) {
        Log.d("sweetTea", code + " " + name + " " + String.valueOf(price) + " " + String.valueOf(orderCount) + " " + String.valueOf(leftInShop) + " " + orderUnit + " " + createdAndMoved + " " + movedFromExists + " " + departmentId + " " + userNote + " " + basketId);
        Toaster toaster = new Toaster(context);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        // A note of "0", in any case, is stored as an empty note. The literal on the left makes a
        // null note compare false instead of throwing.
        if ("0".equalsIgnoreCase(userNote)) {
            userNote = "";
        }
        SweetTeaOrder sweetTeaOrder = new SweetTeaOrder(code, name, price, orderCount, leftInShop, orderUnit, userNote, basketId, createdAndMoved, movedFromExists, departmentId);

        // When hosted in IntentActivity, the result is set to RESULT_OK with the originating item,
        // and the order takes that item's id if there is one.
        if (context instanceof IntentActivity) {
            IntentActivity activity = (IntentActivity) context;
            Item item = activity.getItemByIntent();
            Intent intent = new Intent();
            intent.putExtra("item", item);

            activity.setResult(Activity.RESULT_OK, intent);

            if (item != null) {
                sweetTeaOrder.setId(item.getId());
            }
        }

        // The returned flag picks the toast: true shows order_added, false shows order_update.
        if (databaseHelper.addSweetTeaOrder(sweetTeaOrder)) {
            toaster.toastLong(R.string.order_added);
        } else {
            toaster.toastLong(R.string.order_update);
        }

        ActivitiesStack stack = ActivitiesStack.getInstance();
        Activity last = stack.getLast();
        // Looks at the last activity on the stack, which can differ from this context. If it
        // carries an item, that item's info is saved with hasHover true, keyed by id and parent
        // file name.
        if (last instanceof IntentActivity) {
            Item item = ((IntentActivity) last).getItemByIntent();
            if (item != null) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.setId(item.getId());
                itemInfo.setXmlName(item.getParentFileName());
                itemInfo.setHasHover(true);
                databaseHelper.updateItemInfo(itemInfo);
            }
        }

        // Pops the last entry from ActivitiesStack, whether or not the check above matched.
        stack.removeLast();
    }

    @JavascriptInterface
    public void removeFavoriteItem(String itemId) {
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.setId(itemId);
        itemInfo.setHasHover(false);
        // Clears the hover flag by item id; this is the counterpart of the flag set in
        // sweetTeaOnOrder.
        DatabaseHelper.getInstance(context).updateItemInfoById(itemInfo);
    }

    @JavascriptInterface
    public String getUserId() {
        return SummaryUserData.getInstance(context).getId();
    }

    @JavascriptInterface
    public String getDeviceId() {
        DeviceDataHandler deviceDataHandler = new DeviceDataHandler(context);
        // Asks DeviceDataHandler for the device id using the "random" argument.
        return deviceDataHandler.getDeviceId("random");
    }

    @JavascriptInterface
    public String getPushbotsId() {
        // Returns the push registration id from the Pushbots SDK.
        return Pushbots.sharedInstance().regID();
    }

    @JavascriptInterface
    public boolean isAuth() {
        SummaryUserData summaryUserData = SummaryUserData.getInstance(context);
        return summaryUserData.isAuth();
    }

    @JavascriptInterface
    public void login() {
        Item item = new Item();
        item.setType(Item.TYPE_AUTH);
        new OnClickHelper(context, item).doListenerActions();
        // Starts the auth action first, then finishes the hosting activity if the context is one.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public void logout() {
        SummaryUserData summaryUserData = SummaryUserData.getInstance(context);
        // Clears the session, then reuses login() to start auth and close this page.
        summaryUserData.logout();
        login();
    }

    @JavascriptInterface
    public void createGoogleCalendarEvent(String name, String startDateTime, String endDateTime, String remindBeforeStart) {
        Resources resources = context.getResources();
        // Event creation is asynchronous: success shows the localized confirmation and failure
        // shows the throwable's message. The subscription is handed to the hosting HtmlActivity,
        // which the cast requires the context to be.
        Subscription subscription = GoogleCalendar.createEvent(name, startDateTime, endDateTime, remindBeforeStart)
                .subscribe(() -> showToast(resources.getString(R.string.google_calendar_event_created )),
                        throwable -> showToast(throwable.getMessage()));

        ((HtmlActivity) context).addSubscription(subscription);
    }
}
