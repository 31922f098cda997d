/*
 * Lets the user see their children and add a new one. The spinner is filled from the local
 * database for the current user's id, first at once and again when the GET_ALL_CHILDREN query
 * ends. onAddClick checks the name and the birth date, builds a ChildInfo and sends it as
 * ADD_CHILD. On success the form is cleared and the spinner is rebuilt; on an auth error every
 * activity is closed and the auth screen opens.
 */
package com.telvozo.sjmediamir;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvozo.sjmediamir.adapters.BabyAlbumSpinnerAdapter;
import com.telvozo.sjmediamir.async_tasks.AsyncServerQuery;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.photo_info.ChildInfo;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.ActivitiesStack;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.ui.CalendarChooser;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

import java.text.ParseException;
import java.util.List;

public class ChildrenSettingsActivity extends ActionBarActivity {

    private EditText name;
    private CalendarChooser calendarChooser;
    private Spinner spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_settings);

        spinner = (Spinner) findViewById(R.id.spinner);
        calendarChooser = (CalendarChooser) findViewById(R.id.calendar_chooser);
        name = (EditText) findViewById(R.id.name);

        calendarChooser.setHint("День рождения...");

        // Runs before the server query, so children already in the database show at once instead
        // of an empty spinner.
        configure();

        // The callback ignores code, message and object and only rebuilds the spinner, so it
        // reloads from the database whether the query succeeded or not.
        AsyncServerQuery completeReceiver = new AsyncServerQuery(this, null, AsyncServerQuery.QueryType.GET_ALL_CHILDREN,
                (code, message, object) -> configure());
        completeReceiver.setShowDialog(false);
        // Runs on the shared thread pool executor, not on the task's default executor.
        completeReceiver.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPoolExecutor());
    }

    /**
     * Builds a new adapter from the database rows for the id held by SummaryUserData and replaces
     * the spinner's adapter. The adapter's own callback calls configure again, so a change it
     * reports rebuilds the whole list.
     */
    private void configure() {
        List<ChildInfo> list = DatabaseHelper.getInstance(this)
                .getChildrenByParentId(SummaryUserData.getInstance(this).getId());
        BaseAdapter baseAdapter = new BabyAlbumSpinnerAdapter(this, list, (childInfo) -> configure());
        spinner.setAdapter(baseAdapter);
    }

    /**
     * Checks run in order: an empty name toasts and stops before the date is even read, then an
     * empty date text toasts and stops. Only when both are present is a ChildInfo built and sent.
     */
    public void onAddClick(View v) {
        String name = this.name.getText().toString();
        // Final because the query callback below uses it after this method returns.
        final Toaster toaster = new Toaster(this);

        if (name.length() == 0) {
            toaster.toastLong("Не введено имя ребенка!");
        } else {
            String date = calendarChooser.getDateText();

            if (date.length() == 0) {
                toaster.toastLong("Не указана дата рождения ребенка!");
            } else {
                ChildInfo childInfo = new ChildInfo();
                childInfo.setName(name);

                try {
                    // Parses with the chooser's own format, so the text and its pattern come from
                    // the same widget.
                    childInfo.setDateOfBirth(date, calendarChooser.getDateFormat());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Links the new child to the same user id that configure uses to list children, so
                // it appears in the spinner after the reload.
                childInfo.setParentId(SummaryUserData.getInstance(this).getId());

                AsyncServerQuery query = new AsyncServerQuery(this, childInfo, AsyncServerQuery.QueryType.ADD_CHILD,
                        (code, message, object) -> {
                            switch (code) {
                                // success
                                case IServerQueryListener.CODE_ALL_RIGHT:
                                    // Clears the form, confirms, then reloads the spinner so the
                                    // newly added child shows.
                                    cleanTexts();
                                    toaster.toastLong(R.string.is_saved);
                                    configure();
                                    break;

                                // authorization is no longer valid
                                case IServerQueryListener.CODE_NOT_AUTH:
                                    // Every activity in ActivitiesStack is finished before the
                                    // auth screen starts, so Back cannot return to screens of the
                                    // lapsed session.
                                    ActivitiesStack.getInstance().finishAllActivities();
                                    Intent intent = new Intent(this, AuthActivity.class);
                                    // Same file_name value that CommentActivity puts on its auth
                                    // item.
                                    intent.putExtra("file_name", "auth_activity.xml");
                                    startActivity(intent);
                                    toaster.toastLong(message);
                                    break;

                                default:
                                    // Any other code just shows the server's message, and the form
                                    // keeps its text so the user can try again.
                                    toaster.toastLong(message);
                                    break;
                            }
                        });
                query.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPoolExecutor());
            }
        }
    }

    private void cleanTexts() {
        name.setText("");
        calendarChooser.clean();
    }
}
