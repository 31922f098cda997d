/*
 * Takes a photo with a camera app or picks one from a gallery app, stores the file name as an
 * answer, and passes the file path to the child item's listener actions. onCreate reads the item
 * from the launching intent and either shows a three-option chooser or goes straight to the
 * camera. Both paths start an activity for result with one of two request codes. The imageFilePath
 * field links launch and result: it is set from the camera output URI before launch and replaced
 * when the result carries a content URI. Each branch finishes the activity, either directly or in
 * onActivityResult.
 */
package com.telvozo.sjmediamir;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.telvozo.sjmediamir.models.answers_store.AnswersGroup;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.DateFormatter;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.ui.activities.IntentActivity;

import java.io.File;
import java.util.List;

public class PhotoActivity extends IntentActivity {
    /**
     * The request code tells onActivityResult which app answered; both codes take the same save
     * path, and only REQUEST_CAMERA adds the saved-or-failed toast.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_GALLERY = 1;

    /**
     * onActivityResult reads this path to name the stored answer and as the listener URL.
     */
    private String imageFilePath;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        Item item = getItemByIntent();
        // The child item decides the flow here and, after the result, which listener actions run
        // with the photo path.
        Item listener = item.getChildItem();

        // type 17: let the user choose between a new photo and the gallery
        if(listener != null && listener.getType() == Item.TYPE_PHOTO_INFO) {
            showChooser();
        } else {
            dispatchTakePictureIntent();
        }
    }

    private void showChooser() {
        String[] array = {
                "Новое фото",
                "Выбрать из галереи",
                "Отмена"
        };

        // The position passed back as which is the array index: 0 takes a new photo, 1 opens the
        // gallery, 2 cancels.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.element_simple_array_adapter_view, array);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            Log.d("arrayAdapter", "which: " + which);
            switch (which) {
                case 0:
                    dispatchTakePictureIntent();
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    PackageManager packageManager = getPackageManager();
                    // Checking for a handler first avoids starting an intent no app can receive;
                    // with none, a toast explains and the activity finishes without setting a
                    // result.
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                    boolean isIntentSafe = list.size() > 0;

                    if(isIntentSafe) {
                        startActivityForResult(intent, REQUEST_GALLERY);
                    } else {
                        String err = "На Вашем устройстве не найдено приложения галереи";
                        Toast toast = Toast.makeText(this, err, Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                    }
                    break;
                case 2:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        });

        // Dismissing the dialog with back or an outside touch finishes without setResult, so the
        // caller gets the default RESULT_CANCELED.
        builder.setOnCancelListener((d) -> finish()).show();
    }


    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Both checks must pass: a camera app can be installed while the device reports no camera
        // feature, and the reverse.
        boolean isThereActivity = takePictureIntent.resolveActivity(getPackageManager()) != null,
                isThereHardFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if(isThereActivity & isThereHardFeature) {
            // Without EXTRA_OUTPUT a camera app returns only a small picture and no file, so the
            // chooser flow gets an output file too.
            Uri fileUri = getFileUri();
            imageFilePath = fileUri.getPath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            startActivityForResult(takePictureIntent, REQUEST_CAMERA);

        } else {
            Toast toast = Toast.makeText(this, getString(R.string.error_cant_use_camera), Toast.LENGTH_LONG);
            toast.show();
            finish();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        boolean camera = requestCode == REQUEST_CAMERA,
                gallery = requestCode == REQUEST_GALLERY;

        // Any other result code, such as the user backing out of the camera, skips saving and
        // finishes with no explicit result.
        if(resultCode == RESULT_OK & (gallery | camera)) {
            // A gallery pick returns a content URI that is resolved to a file path; a camera
            // result written to EXTRA_OUTPUT usually has no data, so the path set at launch stays.
            if(data != null && data.getData() != null) {
                Uri uri = data.getData();
                imageFilePath = getRealPathFromUri(uri);
            }

            AnswersGroup answersGroup = new AnswersGroup();
            answersGroup.setGroupType("lp");
            answersGroup.setGroupTitle("New tool photo");

            boolean saved = true;


            try {
                // Only the file name is stored, not the full path; a null path makes the File
                // constructor throw, and the catch turns that into saved being false.
                answersGroup.addAnswer("photo", new File(imageFilePath).getName());
                AnswersStore.getInstance().add(answersGroup);
            } catch (Exception e) {
                saved = false;
                e.printStackTrace();
            }

            // When item or its child item is null, or saved is false, the listener actions are
            // skipped, but the activity still finishes with the chosen result code.
            Item item = getItemByIntent();
            if(saved && item != null && item.getChildItem() != null) {
                Item listener = item.getChildItem();
                listener.setUrl(imageFilePath);

                OnClickHelper helper = new OnClickHelper(this, listener);
                helper.doListenerActions();
            }

            if(requestCode == REQUEST_CAMERA) {
                int resId = saved ? R.string.is_saved : R.string.error_cant_save_photo;
                Toast toast = Toast.makeText(this, getString(resId), Toast.LENGTH_LONG);
                toast.show();
            }

            // The caller sees RESULT_OK only when the answer was added to the store.
            setResult(saved ? RESULT_OK : RESULT_CANCELED);
        }

        finish();
    }

    private Uri getFileUri() {
        FileManager fileManager = new FileManager(this, "output/photo");
        DateFormatter dateFormatter = new DateFormatter();

        dateFormatter.setNow();

        TmcUserData userData = TmcUserData.getInstance(this);
        String _userId = userData.getUserId();
        // A null user id gives no prefix; otherwise an underscore separates id and timestamp, so
        // id "u7" gives "u7_", then the timestamp to the second, then ".jpg".
        String userId = (_userId == null ? "" : _userId + "_");

        String filename = userId + dateFormatter.getDateStr("yyyy-MM-dd HH-mm-ss") + ".jpg";
        return fileManager.makeUriFromStr(filename);
    }


    private String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);

        // The first row is read. The cursor is assumed non-null; a provider without a DATA column
        // gives no path, and the photo is not saved.
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // getColumnIndex returns -1 when the column is missing, which maps to null instead of
        // calling getString with a bad index.
        String source = column_index == -1 ? null : cursor.getString(column_index);
        cursor.close();

        return source;
    }
}
