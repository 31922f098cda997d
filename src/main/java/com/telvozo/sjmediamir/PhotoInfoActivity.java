/*
 * Shows one stored photo with editable info fields and a toolbar, all built from the XML structure
 * file named in each onFileUpdate call. configureElements reads the photo path from the launching
 * intent, loads and sizes the image, and builds the toolbar buttons and field views; it wires each
 * field's click to a type switcher. The map position picker's result comes back through
 * onActivityResult into the location view clicked last. Saving gathers each field view's result
 * and sends it on a pool thread, and toolbar actions delete the file after confirmation or share
 * it.
 */
package com.telvozo.sjmediamir;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvozo.sjmediamir.async_tasks.AsyncServerQuery;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.TypedListener;
import com.telvozo.sjmediamir.models.photo_info.ActionPane;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfo;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoFields;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoTypeSwitcher;
import com.telvozo.sjmediamir.tools.ActivitiesStack;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.ui.PhotoInfoFieldView;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;
import com.telvozo.sjmediamir.ui.buttons.ItemButton;
import com.telvozo.sjmediamir.ui.line_with_arrow.LocationChooserView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoInfoActivity extends ActionBarActivity implements IFileUpdateListener {
    /**
     * Request code for the map picker started in onTypeChoosePosition; onActivityResult matches it
     * to know the result carries coordinates.
     */
    private static final int REQUEST_CODE_MAP = 0;

    private Toaster toaster;
    private DatabaseHelper databaseHelper;

    /**
     * Local file path read from the intent; it is the image source, the key for stored field
     * values, the deletion target and the base of the shared file Uri.
     */
    private String photoUrl;

    private UpdatedImage photo;
    private LinearLayout fieldsContainer;
    private LinearLayout toolbar;
    private UpdatedImage toolbarBackground;
    private ItemButton btnSave;

    /**
     * Only one instance is kept alive: each new onCreate finishes the previous one if it is still
     * running. It is cleared when that instance is destroyed.
     */
    private static PhotoInfoActivity singleton; // need to finish previous activity
    /**
     * Set when a choose-position field is clicked and read in onActivityResult, so only the most
     * recently clicked location field receives the picked coordinates.
     */
    private LocationChooserView lastLocationChooserView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The earlier instance is finished before the reference is replaced, so at most one live
        // instance is tracked here.
        if (singleton != null && !singleton.isFinishing())
            singleton.finish();
        singleton = this;

        setContentView(R.layout.activity_photo_info);

        toolbar = (LinearLayout) findViewById(R.id.photo_info_toolbar);
        fieldsContainer = (LinearLayout) findViewById(R.id.fields_container);
        toolbarBackground = (UpdatedImage) findViewById(R.id.toolbar_background);
        photo = (UpdatedImage) findViewById(R.id.photo);
        btnSave = (ItemButton) findViewById(R.id.item_btn_save);
        toolbarBackground.setScaleType(ImageView.ScaleType.FIT_XY);

        toaster = new Toaster(this);
        databaseHelper = DatabaseHelper.getInstance(this);

        updateScreenRootXml(this);

        // Asks the server for all children without a progress dialog; the null listener means no
        // result is handled here.
        new AsyncServerQuery(this, null, AsyncServerQuery.QueryType.GET_ALL_CHILDREN, null)
                .setShowDialog(false)
                .executeOnExecutor(ThreadPoolManager.getInstance().getThreadPoolExecutor());

        // The default result is canceled; only a successful delete sets RESULT_OK, so the caller
        // can tell when the photo was removed.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older instance destroyed after a newer onCreate must not clear the newer instance's
        // reference.
        if (singleton == this)
            singleton = null;
    }

    @Override
    public void onFileUpdate(String dirName, String fileName, Date updatedAt) {
        // Every file update rebuilds the screen, so configureElements can run more than once and
        // clears its view lists before refilling them.
        configureElements(fileName);
    }

    private void configureElements(String fileName) {
        photoUrl = getUrlByIntent();
        // Without a path nothing can be shown or saved, so the screen closes with an error toast.
        if (photoUrl == null) {
            toaster.toastLong("Ошибка при чтении изображения!");
            finish();
            return;
        }

        photo.setFrom(UpdatedImage.From.FROM_STORAGE);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photo.setNeedToFixOrientation(true);
        photo.setUpdatedImageListener(new UpdatedImage.UpdatedImageListener() {
            @Override
            public void onSetImage() {
            }

            //region Fit photo by it's size
            @Override
            public void onGetBitmap(Bitmap bitmap) {
                if (bitmap == null) {
                    toaster.toastLong("Ошибка при чтении изображения!");
                    finish();
                    return;
                }
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                // Landscape photos fill the screen width; for example, a 4000x3000 bitmap on a
                // 1080 px wide screen gets height 1080*3000/4000 = 810.
                int destWidth = new ScreenSizeCalculator(PhotoInfoActivity.this).getScreenWidth();
                int destHeight;
                if (bitmapHeight < bitmapWidth) {
                    destHeight = destWidth * bitmapHeight / bitmapWidth;
                } else {
                    // Portrait and square photos are sized as if 1/5 of the width were kept free
                    // on each side; for example, width 1080 gives margin 216 and image width 648,
                    // so a 3000x4000 bitmap gets height 648*4000/3000 = 864.
                    int destKoef = 5;
                    int margin = destWidth / destKoef;

                    int imageWidth = destWidth - 2 * margin;
                    destHeight = imageWidth * bitmapHeight / bitmapWidth;
                }
                // The view stays full screen width; with FIT_CENTER a portrait image scaled to
                // this height appears narrower and centered.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(destWidth, destHeight);
                photo.setLayoutParams(lp);
            }
            //endregion
        });
        ScreenSizeCalculator calc = new ScreenSizeCalculator(this);
        // Both decode bounds use the smaller screen side, which limits the decoded bitmap size.
        int photoSize = calc.getMinSize();
        photo.setImageBitmapFromFile(photoUrl, photoSize, photoSize);

        XmlReader xmlReader = new XmlReader(this);
        PhotoInfo photoInfoStructure = xmlReader.getPhotoInfoStructure(fileName);
        // Without a readable structure only the photo is shown; the toolbar, save button and
        // fields stay unconfigured.
        if (photoInfoStructure == null)
            return;

        if (!photoInfoStructure.isShowPhoto())
            photo.setVisibility(View.GONE);

        //region NavBar
        configureNavigationBarContainer(photoInfoStructure.getNavigationBarContainer());
        //endregion

        //region ActionPane
        ActionPane actionPane = photoInfoStructure.getActionPane();
        if (actionPane != null) {
            String bg = actionPane.getBackground();
            toolbarBackground.setImageBitmapFromFile(bg);
            // Old buttons are removed first because this method can run again on each file
            // update, as the fields below are.
            toolbar.removeAllViews();

            for (Item item : actionPane) {
                UpdatedImage buttonView = new UpdatedImage(this);
                buttonView.setImageBitmapFromFile(item.getIconUrl());

                // Each toolbar button is a 50 dp square.
                int buttonSize = new ScreenSizeCalculator(this).dpToPx(50);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(buttonSize, buttonSize);
                buttonView.setLayoutParams(lp);

                buttonView.setOnClickListener(new OnClickHelper(PhotoInfoActivity.this, item)
                        .setTypedListener(toolbarTypedListener).getListener());
                toolbar.addView(buttonView);
            }
        }
        //endregion

        //region Send button
        ArrayList<Item> buttons = photoInfoStructure.getButtons();

        // The id is set before findAndConfigure, which receives the structure's button items.
        btnSave.setButtonId("send_button");
        btnSave.findAndConfigure(buttons);
        btnSave.setOnClickListener(v -> onSaveClick());
        //endregion

        //region Fields
        ArrayList<Item> fields = photoInfoStructure.getFields();
        if (fields != null) {
            // Stored values for this photo are read once and passed to every field view to prefill
            // it.
            PhotoInfoFields photoInfoFields = databaseHelper.getPhotoInfoFields(photoUrl);
            fieldsContainer.removeAllViews();

            for (Item field : fields) {
                PhotoInfoFieldView photoInfoView = new PhotoInfoFieldView(this);
                photoInfoView.configure(field, photoInfoFields);

                // OnClickHelper handles the field's item and passes its type to the typed listener
                // below.
                photoInfoView.setOnClickListener(new OnClickHelper(PhotoInfoActivity.this, field)
                        .setTypedListener(type -> {
                            //region Switch field type
                            PhotoInfoTypeSwitcher typeSwitcher = new PhotoInfoTypeSwitcher();
                            // Only the choose-position type acts on click here; the other known
                            // types do nothing, and an unknown type throws
                            // IllegalArgumentException.
                            typeSwitcher.doSwitch(type, new PhotoInfoTypeSwitcher.TypeActionsInterface() {
                                @Override
                                public void onTypeText() {
                                }

                                @Override
                                public void onTypeChooseChild() {
                                }

                                @Override
                                public void onTypeTags() {
                                }

                                @Override
                                public void onTypeChoosePosition() {
                                    Item item = new Item();
                                    item.setType(Item.TYPE_MAP);
                                    item.setMapType("choose_position");

                                    // The map screen is started with REQUEST_CODE_MAP so its
                                    // result reaches onActivityResult.
                                    new OnClickHelper(PhotoInfoActivity.this, item)
                                            .setRequestCode(REQUEST_CODE_MAP)
                                            .doListenerActions();

                                    // The clicked field's configured view is cast to
                                    // LocationChooserView and remembered to receive the
                                    // coordinates.
                                    lastLocationChooserView = (LocationChooserView) photoInfoView.getConfiguredView();
                                }

                                @Override
                                public void onTypeSetAge() {
                                }

                                @Override
                                public void onDefault() {
                                    throw new IllegalArgumentException("Unknown item type");
                                }
                            });
                            //endregion
                        })
                        .getListener()
                );

                fieldsContainer.addView(photoInfoView);
            }
        }
        //endregion
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is used only for the map request, with a remembered location view, an OK code
        // and non-null data.
        if (requestCode == REQUEST_CODE_MAP & lastLocationChooserView != null && resultCode == RESULT_OK && data != null) {
            double lat = data.getDoubleExtra("latitude", 0);
            double lon = data.getDoubleExtra("longitude", 0);

            // Missing extras default to 0, so a coordinate of exactly 0 on either axis counts as
            // no location; for example, lat 0 and lon 30 is ignored.
            if (lat != 0 && lon != 0) {
                lastLocationChooserView.updateLocationName(lat, lon);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveClick() {
        PhotoInfoFields photoInfoFields = new PhotoInfoFields(photoUrl);

        // Values are added in the container's child order; every child is cast to
        // PhotoInfoFieldView.
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            PhotoInfoFieldView photoInfoFieldView = (PhotoInfoFieldView) fieldsContainer.getChildAt(i);
            photoInfoFields.add(photoInfoFieldView.getResult());
        }

        AsyncServerQuery query = new AsyncServerQuery(this, photoInfoFields, AsyncServerQuery.QueryType.SEND_PHOTO_INFO,
                (code, message, outputObject) -> {
                    // Callbacks arriving after the screen started finishing are ignored.
                    if (!isFinishing())
                        switch (code) {
                            case IServerQueryListener.CODE_ALL_RIGHT: {
                                toaster.toastLong(R.string.is_saved);
                                // Leaves the screen through the parent class's back handling once
                                // the data is saved.
                                super.onBackPressed();
                                break;
                            }
                            case IServerQueryListener.CODE_NOT_AUTH: { // back to authorization
                                // When authorization is lost, every activity in the stack is
                                // finished and the auth screen opens with its layout file name.
                                ActivitiesStack.getInstance().finishAllActivities();
                                Intent intent = new Intent(PhotoInfoActivity.this, AuthActivity.class);
                                intent.putExtra("file_name", "auth_activity.xml");
                                startActivity(intent);
                                toaster.toastLong(message);
                                break;
                            }
                            default: {
                                toaster.toastLong(message);
                                break;
                            }
                        }
                });

        query.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPoolExecutor());
    }

    private List<PhotoInfoFieldView> getPhotoInfoFieldViews() {
        List<PhotoInfoFieldView> photoInfoFieldViews = new ArrayList<>();
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            PhotoInfoFieldView photoInfoView = (PhotoInfoFieldView) fieldsContainer.getChildAt(i);
            photoInfoFieldViews.add(photoInfoView);
        }
        return photoInfoFieldViews;
    }

    private String getShareText() {
        List<PhotoInfoFieldView> photoInfoFieldViews = getPhotoInfoFieldViews();
        // Returns the result of the first field whose item id matches share_text ignoring case,
        // cast to String; null when there is none.
        for (PhotoInfoFieldView item : photoInfoFieldViews)
            if ("share_text".equalsIgnoreCase(item.getItemId()))
                return (String) item.getResultObject();
        return null;
    }

    private AlertDialog showDeleteAlertDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(R.string.attention)
                .setMessage(R.string.question_confirm_deletion)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    FileManager fileManager = new FileManager(this);
                    // When the file cannot be deleted the screen closes, keeping the
                    // RESULT_CANCELED set in onCreate.
                    boolean success = fileManager.deleteFile(photoUrl);
                    if (!success) {
                        toaster.toastShort(R.string.error_on_deleting);
                        finish();
                        return;
                    }
                    // Removes the media store row whose _data column holds this path, so the
                    // gallery no longer lists the deleted file.
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{photoUrl});
                    toaster.toastShort(R.string.is_deleted);
                    setResult(RESULT_OK);
                    finish();
                }).setNegativeButton(R.string.no, (dialog, which) -> {
                });
        return b.show();
    }

    /**
     * Handles the toolbar item types "delete" and "share"; any other type throws
     * IllegalArgumentException.
     */
    private TypedListener toolbarTypedListener = new TypedListener() {
        @Override
        public void doTypedActions(@NonNull String type) {
            switch (type) {
                case "delete": {
                    showDeleteAlertDialog();
                    break;
                }
                case "share": {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_TEXT, getShareText());
                    // The share stream is a file Uri built directly from the local path.
                    Uri uri = Uri.parse("file://" + photoUrl);
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    startActivity(Intent.createChooser(share, "Поделиться..."));
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown item type");
            }
        }
    };

}
