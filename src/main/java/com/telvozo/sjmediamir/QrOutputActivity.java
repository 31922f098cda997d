/*
 * Shows a QR code built from the report text that AnswersStore generates, and closes the handover
 * of tools in one of two ways. The OK button compares the typed code with a hash string of that
 * text, then marks the tools deleted, stores a confirmed report and runs the associated menu
 * item's actions. The photo button starts a photo request instead; when it succeeds, the last
 * photo URL is written to each tool, an unconfirmed report is stored, the tools are marked deleted
 * and the non-main activities are finished. The OK button gets a listener only from onFileUpdate,
 * once a menu has been parsed.
 */
package com.telvozo.sjmediamir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.tool.ToolsReport;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.ActivitiesStack;
import com.telvozo.sjmediamir.tools.BitmapTools;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class QrOutputActivity extends ActionBarActivity implements IFileUpdateListener {

    private static final int PHOTO_REQUEST_CODE = 1;

    private ImageView qrImage;
    private EditText etVerificationCode;
    private Button buttonOk;
    private Button buttonSendByPhoto;

    private DatabaseHelper databaseHelper;
    private AnswersStore answersStore;

    /**
     * Holds the row id returned by the last addReportToDb call, or -1 if this activity instance
     * has not added a report yet.
     */
    private long lastRowId = -1;

    /**
     * Read once in onCreate from AnswersStore; a null value makes createReport refuse and return
     * false.
     */
    private ArrayList<String> inventoryNumbers;

    /**
     * The report text behind the QR code, kept so onOkClick can rebuild the expected verification
     * code from it.
     */
    private String qrText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_output);

        qrImage = (ImageView) findViewById(R.id.qr_image);


        etVerificationCode = (EditText) findViewById(R.id.verification_code);

        buttonOk = (Button) findViewById(R.id.ok);

        buttonSendByPhoto = (Button) findViewById(R.id.send_by_photo);


        SomeMethods.hideSoftKeyboard(this, etVerificationCode);

        databaseHelper = DatabaseHelper.getInstance(this);

        answersStore = AnswersStore.getInstance();

        inventoryNumbers = answersStore.getInventoryNumbers();


        String otherPerson = answersStore.getOtherPersonId();
        String userId = TmcUserData.getInstance(this).getUserId();

        // If no other person id is stored, equalsIgnoreCase(null) returns false, so the photo
        // option is still shown; a null user id keeps it hidden.
        if (userId != null && !userId.equalsIgnoreCase(otherPerson)) {
            buttonSendByPhoto.setVisibility(View.VISIBLE);
        }


        updateScreenRootXml(this);

        qrText = answersStore.generateReport(this);
        try {
            // The report is URL-encoded with the windows-1251 charset before it is drawn; if that
            // charset is unsupported, a toast is shown and the screen is left.
            qrImage.setImageBitmap(BitmapTools.createQrBitmap(URLEncoder.encode(qrText, "windows-1251")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(this, "Не удалось создать QR-код. Повторите попытку", Toast.LENGTH_LONG).show();
            onBackPressed();
        }

        buttonSendByPhoto.setOnClickListener(view -> onSendByPhotoClick());
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Both buttons are disabled before a confirmation or a photo request starts, so returning
        // to this screen enables them again.
        setButtonsClickable(true);

    }

    @Override
    public void onFileUpdate(String dirName, String fileName, Date version) {
        // The OK listener captures the parsed menu's associated item; if parsing returns null, the
        // button keeps no listener.
        Menu menu = new XmlReader(this).getMenuStructure(fileName);
        if (menu != null) {
            buttonOk.setOnClickListener(view -> onOkClick(menu.getAssociatedItem()));
        }
    }

    public void onOkClick(Item associatedItem) {

        String inputText = etVerificationCode.getText().toString();

        // The match ignores case, so a code typed in either letter case is accepted as long as it
        // matches the hash string of qrText.
        if (AnswersStore.getHashCodeAsString(qrText).equalsIgnoreCase(inputText)) {

            setButtonsClickable(false);

            // подтверждаем отчёт
            createReport(true, true);

            new OnClickHelper(this, associatedItem).doListenerActions();
        }
        else {
            Toast.makeText(
                    this,
                    getString(R.string.error_verification_number_not_correct),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }


    public void onSendByPhotoClick() {
        setButtonsClickable(false);
        Item item = new Item();
        item.setType(Item.TYPE_PHOTO);
        // The request code lets onActivityResult recognise the result of this photo request and
        // ignore others.
        new OnClickHelper(this, item).setRequestCode(PHOTO_REQUEST_CODE).doListenerActions();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // Loads the stored tools whose inventory numbers were collected earlier; a result of
            // zero tools stops the operation with an error toast.
            ArrayList<Tool> tools = databaseHelper.getToolsArray(databaseHelper.getTools(inventoryNumbers));

            if (tools.size() == 0 | inventoryNumbers == null || inventoryNumbers.size() == 0) {
                Toast.makeText(
                        this,
                        this.getString(R.string.error_cant_do_operation),
                        Toast.LENGTH_LONG
                ).show();

                return;
            }

            String lastPhotoUrl = answersStore.getLastPhotoUrl();

            // Every tool gets the same most recent photo URL, and the update passes its current
            // deleted flag so only the photo changes.
            for (Tool tool : tools) {
                tool.setPhotoUrl(lastPhotoUrl);
                databaseHelper.updateTool(tool, tool.isDeleted());
            }

            // createReport returns false only when inventoryNumbers is null, so the tools are
            // marked deleted and the stack is closed only after the report row was added.
            boolean isCreated = createReport(false, true);
            if (isCreated) {
                databaseHelper.setToolsDeleted(inventoryNumbers);
                ActivitiesStack.getInstance().finishNotMainActivities();
            }
        }
    }

    private void setButtonsClickable(boolean isClickable) {
        buttonOk.setClickable(isClickable);
        buttonSendByPhoto.setClickable(isClickable);
    }

    /**
     * Both callers pass exactlyNewReport as true, so shouldCheckReports is false and a confirmed
     * call always reaches the else branch that adds a new confirmed report; the lastRowId check
     * applies only to a false argument.
     */
    private boolean createReport(boolean isConfirmed, boolean exactlyNewReport) {
        if (inventoryNumbers == null) {
            Toast.makeText(
                    this,
                    this.getString(R.string.error_cant_do_operation),
                    Toast.LENGTH_LONG
            ).show();

            return false;
        }
        else {

            if (isConfirmed) {

                // On the confirmed path the tools are marked deleted before any report row is
                // written.
                databaseHelper.setToolsDeleted(inventoryNumbers);

                // нужно ли проверять, что ранее уже создавался отчёт об этой задаче?
                boolean shouldCheckReports = !exactlyNewReport;
                boolean isThereReport = lastRowId > -1;

                // если ранее в процессе выполнения задачи создавался отчёт,
                // получаем его и ставим отчёту confirmed = 1

                if (shouldCheckReports & isThereReport) {
                    // A result of 0 means no row with that id was updated, which leads to a fresh
                    // confirmed report.
                    int updatedRowsCount = databaseHelper.setReportConfirmed(lastRowId);

                    if (updatedRowsCount == 0) {
                        // если отчёт почему-то отсутствует в БД или не получилось его изменить
                        // создаём отчёт в БД и ставим ему confirmed = 1
                        addReportToDb(true, inventoryNumbers);
                    }
                }
                // иначе создаём отчёт в БД и ставим ему confirmed = 1
                else {
                    addReportToDb(true, inventoryNumbers);
                }

            }
            // иначе создаём отчёт в БД, но не помечаем его подтверждённым (confirmed = 1)
            else {
                // для того, чтобы можно было в дальнейшем изменить confirmed на 1, запомним id добавленной записи
                addReportToDb(false, inventoryNumbers);
            }

            return true;
        }
    }

    private void addReportToDb(boolean isConfirmed, ArrayList<String> inventoryNumbers) {
        ToolsReport toolsReport = new ToolsReport();
        toolsReport.setActionId(ToolsReport.ACTION_GIVE_TOOL);
        toolsReport.setNowDate();
        toolsReport.setInventoryNumbers(inventoryNumbers);
        toolsReport.setOtherPerson(answersStore.getOtherPersonId());
        toolsReport.setConfirmed(isConfirmed);

        // Overwrites lastRowId on every insert, so only the most recent report can later be
        // confirmed by id.
        lastRowId = databaseHelper.addReport(toolsReport);
    }


}
