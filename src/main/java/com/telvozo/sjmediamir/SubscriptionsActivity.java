/*
 * Lets the user choose push notification topics and saves those choices. onCreate reads the
 * subscription XML named by the main menu, writes its tags to the database, merges the user's
 * earlier choices back in, and lists them. Saving requires a connection. Each choice is then
 * stored locally and sent to Pushbots as a tag or untag, and the screen closes.
 */
package com.telvozo.sjmediamir;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pushbots.push.Pushbots;
import com.telvozo.sjmediamir.adapters.SubscriptionListAdapter;
import com.telvozo.sjmediamir.models.subscriptions.SubscriptionTag;
import com.telvozo.sjmediamir.models.subscriptions.Subscriptions;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

/**
 * Activity for managing the subscriptions
 */
public class SubscriptionsActivity extends ActionBarActivity {

    private DatabaseHelper databaseHelper;
    private SubscriptionListAdapter subscriptionListAdapter;

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        ListView list = (ListView) findViewById(R.id.list);
        databaseHelper = DatabaseHelper.getInstance(this);

        XmlReader xmlReader = new XmlReader(this);
        MenuStore menuStore = MenuStore.getInstance(this);
        // The subscription file name is taken from the main menu held in MenuStore.
        String subscribeFileNames = menuStore.getMainMenu().getSubscribesFileName();
        Subscriptions subscriptions = xmlReader.getSubscriptionsStructure(subscribeFileNames);
        if (subscriptions!=null){
            databaseHelper.updateSubscriptionTags(subscriptions.getSubscriptionTags(), true);
            subscriptions = databaseHelper.uploadSubscriptionTagUserChoices(subscriptions);
            subscriptionListAdapter = new SubscriptionListAdapter(this, subscriptions.getSubscriptionTags());
            list.setAdapter(subscriptionListAdapter);
            // The save button appears only when the subscriptions parsed, which is also when
            // subscriptionListAdapter gets set.
            findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
        }
    }

    public void onSaveButtonClick(View view){
        // Checked before anything is saved, so a failed save leaves both the database and the
        // remote tags untouched.
        if (!InternetConnection.hasInternetConnectivity(this)){
            Toast.makeText(this, getString(R.string.error_cant_multi_subscribe) + " " + getString(R.string.error_check_internet_connection), Toast.LENGTH_LONG).show();
            return;
        }
        Pushbots pushbots = Pushbots.sharedInstance();
        int userChoice;
        String tag;
        for (SubscriptionTag tagData : subscriptionListAdapter.getSubscriptionTags()){
            tag = tagData.getName();
            userChoice = tagData.getUserChoice();
            // Every choice is written to the database, but only positive and negative choices are
            // sent to Pushbots. Any other value is stored locally and not sent.
            databaseHelper.updateSubscriptionTagUserChoice(tag, userChoice);
            switch (userChoice){
                case SubscriptionTag.USER_CHOICE_POSITIVE:
                    pushbots.tag(tag);
                    break;
                case SubscriptionTag.USER_CHOICE_NEGATIVE:
                    pushbots.untag(tag);
                    break;
            }
        }
        Toast.makeText(this, R.string.is_saved, Toast.LENGTH_LONG).show();
        // Closes the screen after saving, as if the user had pressed Back.
        onBackPressed();
    }

}
