package com.telvozo.sjmediamir.ui.activities;

import com.telvozo.sjmediamir.models.menu.Item;

/**
 * Screen opened for a menu item. Reads the extras OnClickHelper puts into the intent.
 */
public class IntentActivity extends TranslatedFragmentActivity {

    public Item getItemByIntent() {
        // null when the intent has no "item" extra.
        return (Item) getIntent().getSerializableExtra("item");
    }

    public String getFileNameByIntent() {
        return getIntent().getStringExtra("file_name");
    }

    public String getUrlByIntent() {
        return getIntent().getStringExtra("url");
    }
}
