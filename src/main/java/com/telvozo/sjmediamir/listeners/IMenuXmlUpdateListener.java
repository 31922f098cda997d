/*
 * Callback that receives an updated Menu and reports update progress as an int.
 */
package com.telvozo.sjmediamir.listeners;

import com.telvozo.sjmediamir.models.menu.Menu;

public interface IMenuXmlUpdateListener {
    void onMenuUpdate(Menu menu);

    void onMenuUpdateProgress(int progress);
}
