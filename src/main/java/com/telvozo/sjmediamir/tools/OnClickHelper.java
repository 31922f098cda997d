/*
 * Turns a menu Item into navigation when it is clicked. The flow first asks for the item's
 * password unless PasswordsTempStore already holds it. It then offers the item's XML type to an
 * optional TypedListener. Only if no listener is set, or it throws IllegalArgumentException, does
 * it build an Intent from the item's numeric type. Most types open an in-app activity through
 * createInnerIntent, which copies the item's fields into extras and applies the constructor's
 * flags, while the phone type opens the dialer. The setters return the helper, so calls can be
 * chained before the listener is taken.
 */
package com.telvozo.sjmediamir.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telvozo.sjmediamir.AuthActivity;
import com.telvozo.sjmediamir.ChildrenSettingsActivity;
import com.telvozo.sjmediamir.CommentActivity;
import com.telvozo.sjmediamir.GalleryActivity;
import com.telvozo.sjmediamir.HtmlActivity;
import com.telvozo.sjmediamir.MapActivity;
import com.telvozo.sjmediamir.NewToolActivity;
import com.telvozo.sjmediamir.PhotoActivity;
import com.telvozo.sjmediamir.PhotoInfoActivity;
import com.telvozo.sjmediamir.QrInputActivity;
import com.telvozo.sjmediamir.QrOutputActivity;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.RegistrationActivity;
import com.telvozo.sjmediamir.SearchActivity;
import com.telvozo.sjmediamir.SubMenuActivity;
import com.telvozo.sjmediamir.SubscriptionsActivity;
import com.telvozo.sjmediamir.TableActivity;
import com.telvozo.sjmediamir.VideoActivity;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.TypedListener;
import com.telvozo.sjmediamir.tools.stores.PasswordsTempStore;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.activities.VkSdkActivity;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

public class OnClickHelper {

    private Context context;
    private Item item;
    private TypedListener typedListener;
    /**
     * Null means the activity is started normally; any value set through setRequestCode switches
     * the start to startActivityForResult.
     */
    private Integer requestCode;
    /**
     * Stays 0 when the two-argument constructor is used, so setFlags(0) in createInnerIntent
     * leaves the intent with no flags; the dialer intent never receives these flags.
     */
    private int intentFlags;

    public OnClickHelper(@NonNull Context context, Item item, int intentFlags) {
        // Delegates to the two-argument constructor first, so context and item are set before the
        // flags.
        this(context, item);
        this.intentFlags = intentFlags;
    }

    public OnClickHelper(@NonNull Context context, Item item) {
        this.context = context;
        this.item = item;
    }

    public OnClickHelper setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * The listener is consulted only when the item is non-null and has a non-null XML type.
     */
    public OnClickHelper setTypedListener(TypedListener typedListener) {
        this.typedListener = typedListener;
        return this;
    }

    public View.OnClickListener getListener() {
        // Each call returns a new lambda, but every one reads this helper's fields at click time,
        // so setters called later still affect listeners handed out earlier.
        return v -> doListenerActions();
    }

    public void doListenerActions() {
        doListenerActions(true);
    }

    /**
     * handlePassword is false only when the password dialog has just accepted the input, so the
     * check is not run a second time.
     */
    private void doListenerActions(boolean handlePassword) {
        if (handlePassword && this.item != null) {
            String id = this.item.getId();
            String password = this.item.getPassword();
            // An item counts as protected when getPassword is non-null; once its id and password
            // pair is in the store, later clicks on the same item go straight through.
            if (password != null && !PasswordsTempStore.getInstance().isPut(id, password)) {
                showPasswordDialog(id, password);
                return;
            }
        }

        // A typed listener takes priority over intent navigation: on success the method returns;
        // an IllegalArgumentException is printed and the code falls through to the intent built
        // from getType.
        if (this.typedListener != null && this.item != null && this.item.getTypeFromXml() != null) {
            try {
                this.typedListener.doTypedActions(this.item.getTypeFromXml());
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        Intent intent = getTypedIntent();
        if (intent != null) {
            // When a request code is set, context must be an Activity, or the cast throws
            // ClassCastException.
            if (requestCode == null) {
                context.startActivity(intent);
            } else {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Returns null when item is null or its type matches no case, and doListenerActions then
     * starts nothing; TYPE_HTML and TYPE_EXTERNAL share the HtmlActivity target.
     */
    public Intent getTypedIntent() {
        Intent intent = null;

        if (this.item != null) {
            int type = this.item.getType();
            switch (type) {
                case Item.TYPE_SUBMENU:
                    intent = getSubMenuIntent();
                    break;
                case Item.TYPE_HTML:
                case Item.TYPE_EXTERNAL:
                    intent = getHtmlIntent();
                    break;
                case Item.TYPE_MAP:
                    intent = getMapIntent();
                    break;
                case Item.TYPE_PHONE:
                    intent = getPhoneIntent();
                    break;
                case Item.TYPE_GALLERY:
                    intent = getGalleryIntent();
                    break;
                case Item.TYPE_PRICE_LIST:
                    intent = getTableIntent();
                    break;
                case Item.TYPE_PHOTO:
                    intent = getPhotoIntent();
                    break;
                case Item.TYPE_QR:
                    intent = getQrIntent();
                    break;
                case Item.TYPE_NEW_TOOL:
                    intent = getNewToolIntent();
                    break;
                case Item.TYPE_SEARCH:
                    intent = getSearchIntent();
                    break;
                case Item.TYPE_SUBSCRIPTIONS:
                    intent = getSubscriptionsIntent();
                    break;
                case Item.TYPE_REGISTRATION:
                    intent = getRegistrationIntent();
                    break;
                case Item.TYPE_AUTH:
                    intent = getAuthIntent();
                    break;
                case Item.TYPE_COMMENT:
                    intent = getCommentIntent();
                    break;
                case Item.TYPE_VIDEO:
                    intent = getVideoIntent();
                    break;
                case Item.TYPE_REPOST:
                    intent = getRepostIntent();
                    break;
                case Item.TYPE_PHOTO_INFO:
                    intent = getPhotoInfoIntent();
                    break;
                case Item.TYPE_SETTINGS:
                    intent = getSettingsIntent();
                    break;
            }
        }

        return intent;
    }

    private Intent getSubMenuIntent() {
        return createInnerIntent(SubMenuActivity.class);
    }

    private Intent getHtmlIntent() {
        return createInnerIntent(HtmlActivity.class);
    }

    /**
     * Built directly rather than through createInnerIntent, so this intent carries no item extras
     * and no intentFlags.
     */
    private Intent getPhoneIntent() {
        Intent intent = new Intent(Intent.ACTION_DIAL);

        String phone = null;
        String title = null;
        if (this.item != null) {
            phone = this.item.getPhone();
            title = this.item.getTitle();
        }

        // A missing phone becomes an empty string, giving the URI "tel:", so the dialer opens with
        // no number.
        phone = phone == null ? "" : phone;
        Map<String, Object> params = new HashMap<>();
        // The reported label prefers the title; for example, with no title and phone 123 it is the
        // calling string, a space, then 123.
        params.put("file_name", context.getString(R.string.calling) + " " + (title == null ? phone : title));
        YandexMetrica.reportEvent("activity_params", params);

        String telUri = "tel:" + phone;
        intent.setData(Uri.parse(telUri));
        return intent;
    }

    private Intent getMapIntent() {
        return createInnerIntent(MapActivity.class);
    }

    private Intent getGalleryIntent() {
        return createInnerIntent(GalleryActivity.class);
    }

    private Intent getTableIntent() {
        return createInnerIntent(TableActivity.class);
    }

    private Intent getPhotoIntent() {
        return createInnerIntent(PhotoActivity.class);
    }

    private Intent getQrIntent() {
        boolean isQrOutputActivity = true;

        // The output activity is chosen when item is null or "show" ends with the item's QR type,
        // so the type "show" opens QrOutputActivity, and a type for which endsWith is false opens
        // QrInputActivity.
        if (this.item != null && !"show".endsWith(this.item.getQrType())) {
            isQrOutputActivity = false;
        }

        return createInnerIntent(isQrOutputActivity ? QrOutputActivity.class : QrInputActivity.class);
    }

    private Intent getNewToolIntent() {
        return createInnerIntent(NewToolActivity.class);
    }

    private Intent getSearchIntent() {
        return createInnerIntent(SearchActivity.class);
    }

    private Intent getSubscriptionsIntent() {
        return createInnerIntent(SubscriptionsActivity.class);
    }

    private Intent getRegistrationIntent() {
        return createInnerIntent(RegistrationActivity.class);
    }

    private Intent getAuthIntent() {
        return createInnerIntent(AuthActivity.class);
    }

    private Intent getCommentIntent() {
        return createInnerIntent(CommentActivity.class);
    }

    private Intent getVideoIntent() {
        return createInnerIntent(VideoActivity.class);
    }

    private Intent getRepostIntent() {
        return createInnerIntent(VkSdkActivity.class);
    }

    private Intent getPhotoInfoIntent() {
        return createInnerIntent(PhotoInfoActivity.class);
    }

    /**
     * Only the settings type "baby_album" maps to an activity; any other value, or null, leaves
     * nextClass null, so createInnerIntent returns null and nothing opens.
     */
    private Intent getSettingsIntent() {
        Class<?> nextClass = null;
        String settingsType = this.item.getSettingsType();
        if (settingsType != null) {
            switch (settingsType) {
                case "baby_album":
                    nextClass = ChildrenSettingsActivity.class;
                    break;
            }
        }

        return createInnerIntent(nextClass);
    }

    /**
     * Returns null for a null class; otherwise the whole item plus a set of its individual fields
     * go in as extras under fixed keys, and with a null item the intent carries only the flags.
     */
    private Intent createInnerIntent(Class<?> nextClass) {
        Intent nextIntent = null;
        if (nextClass != null) {
            nextIntent = new Intent(context, nextClass);

            if (item != null) {
                nextIntent.putExtra("item", item);
                nextIntent.putExtra("file_name", item.getFileName());
                nextIntent.putExtra("url", item.getUrl());
                nextIntent.putExtra("alternative_url", item.getAlternativeUrl());
                nextIntent.putExtra("item_type", item.getType());
                nextIntent.putExtra("name", item.getTitle());
                nextIntent.putExtra("overview", item.isOverview());
                nextIntent.putExtra("geo_position", item.isGeoLocation());
                nextIntent.putExtra("device_id", item.isUseDeviceId());
                nextIntent.putExtra("verification_code", item.getVerificationCode());
                nextIntent.putExtra("sub_background", item.getSubBackground());
                nextIntent.putExtra("post_id", item.getPostId());
                nextIntent.putExtra("autoplay", item.isAutoPlay());
                nextIntent.putExtra("text_color", item.getSubTextColor());
                nextIntent.putExtra("text_color_hover", item.getSubTextColorHover());
                nextIntent.putExtra("sweet_tea_report_time_id", item.getSweetTeaReportTimeId());
                nextIntent.putExtra("min_interim_result_count", item.getMinInterimQueryLength());
                nextIntent.putExtra("min_interim_query_length", item.getMaxInterimQueryResultCount());
                nextIntent.putExtra("search_dir_name", item.getSearchDirName());
                nextIntent.putExtra("next", item.getNext());
            }

            nextIntent.setFlags(intentFlags);
        }

        return nextIntent;
    }

    /**
     * Shows a single-line masked field. On OK the typed text is hashed with SomeMethods.md5Hash
     * and compared case-insensitively with the item's password, so that password must be stored in
     * the same hashed form. A match records id and password in PasswordsTempStore and reruns the
     * click flow without the password check. A mismatch shows a long toast and the item stays
     * locked, while Cancel just closes the dialog.
     */
    private void showPasswordDialog(String id, String password) {
        final EditText editText = new UserInterfaceHelper(context).getEditTextForAlertDialog();
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(R.string.attention)
            .setMessage("Введите пароль")
            .setPositiveButton(R.string.ok, (dialog, which) -> {
                String passwordMd5 = SomeMethods.md5Hash(editText.getText().toString());
                if (passwordMd5.equalsIgnoreCase(item.getPassword())) {
                    PasswordsTempStore.getInstance().add(id, password);
                    doListenerActions(false);
                } else {
                    new Toaster(context).toastLong("Неверный пароль!");
                }
            })
            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                // do nothing
            })
            .setView(editText);
        builder.show();
    }

}
