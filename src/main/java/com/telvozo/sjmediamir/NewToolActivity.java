/*
 * Adds a new tool to the local store, built from a typed name, the next inventory number and an
 * optional photo. The photo button opens the photo screen through OnClickHelper, and the add
 * button later takes the newest photo URL from AnswersStore unless it was already there when this
 * screen opened. Saving writes the tool, then a confirmed add-tool report, then increments the
 * last tool id, and finally closes the non-main screens.
 */
package com.telvozo.sjmediamir;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.tool.ToolsReport;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.ActivitiesStack;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

public class NewToolActivity extends ActionBarActivity {

    private EditText etName;
    private TextView twInvNumber;
    /**
     * Stays null when the intent carries a URL, so any last photo URL, including one from before,
     * is accepted for the new tool.
     */
    private String earlierPhotoUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_tool);

        etName = (EditText) findViewById(R.id.new_tool_name);
        twInvNumber = (TextView) findViewById(R.id.inventory_number);

        // The same call later supplies the saved tool's inventory number, and the counter is
        // incremented only after the tool and report are stored.
        twInvNumber.setText(TmcUserData.getInstance(this).getNextInventoryNumber());
        // A photo taken before this screen opened belongs to another job, unless the photo screen
        // that opened this one hands it in.
        if (getUrlByIntent() == null) {
            earlierPhotoUrl = AnswersStore.getInstance().getLastPhotoUrl();
        }
    }

    public void onAddButtonClick(View view) {
        // Semicolons are removed before the empty check, so "Drill;" is saved as "Drill" and a
        // name of only semicolons counts as empty.
        String toolName = etName.getText().toString().replace(";", "");

        if (toolName.length() == 0) {
            toast("Введите название инструмента!");
            return;
        }

        createNewTool(toolName);

        // Reached only after a successful save; an empty name returns earlier and leaves this
        // screen open for correction.
        ActivitiesStack.getInstance().finishNotMainActivities();
    }

    public void onPhotoButtonClick(View view) {
        Item item = new Item();
        item.setType(Item.TYPE_PHOTO);
        new OnClickHelper(this, item).doListenerActions();
    }

    private void createNewTool(String toolName) {
        TmcUserData userData = TmcUserData.getInstance(this);

        Tool newTool = new Tool();
        newTool.setInventoryNumber(userData.getNextInventoryNumber());
        newTool.setName(toolName);
        newTool.setDeleted(false);
        // Takes the most recent photo URL, unless it is the one taken before this screen opened.
        String photoUrl = AnswersStore.getInstance().getLastPhotoUrl();
        newTool.setPhotoUrl(photoUrl == null || photoUrl.equals(earlierPhotoUrl) ? null : photoUrl);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // The tool row is written before the report that references it, and the increment comes
        // last so a failed write never skips a number.
        databaseHelper.updateTool(newTool, true);

        ToolsReport toolReport = new ToolsReport();
        toolReport.setTool(newTool);
        toolReport.setNowDate();
        toolReport.setActionId(ToolsReport.ACTION_ADD_TOOL);
        toolReport.setConfirmed(true);
        databaseHelper.addReport(toolReport);

        TmcUserData.getInstance(this).incrementLastToolId();

        toast(toolName + " добавлен!");
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
