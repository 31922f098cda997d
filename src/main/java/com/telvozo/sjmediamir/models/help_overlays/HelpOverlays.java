/*
 * Marks overlays in this list as shown. Each id read from the database's shown-overlays cursor is
 * compared, ignoring case, with the ids of the overlays.
 */
package com.telvozo.sjmediamir.models.help_overlays;

import android.content.Context;
import android.database.Cursor;

import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.util.ArrayList;

public class HelpOverlays extends ArrayList<Overlay>
{
	public void fromDb(Context context)
	{
		Cursor shownHelpOverlaysCursor = DatabaseHelper.getInstance(context).getShownHelpOverlays();
		// Reads rows from the cursor's current position until it is past the last row. An id that
		// matches no overlay is skipped, and the break stops at the first overlay with that id.
		while (shownHelpOverlaysCursor.isAfterLast() == false)
		{
			String id = shownHelpOverlaysCursor.getString(shownHelpOverlaysCursor.getColumnIndex("id"));
			for (Overlay overlay : this)
			{
				if (id.equalsIgnoreCase(overlay.getId()))
				{
					overlay.setShown(true);
					break;
				}
			}

			shownHelpOverlaysCursor.moveToNext();
		}

		shownHelpOverlaysCursor.close();
	}
}
