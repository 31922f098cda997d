/*
 * A LineWithArrow that keeps the chosen ChildInfo and shows its name as the line's value. A tap
 * reads the children whose parent id is the signed-in user's id and lists their names in a dialog.
 * A pick goes through setChosenChildInfo, the same path outside code uses.
 */
package com.telvozo.sjmediamir.ui.line_with_arrow;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import com.telvozo.sjmediamir.models.photo_info.ChildInfo;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.util.List;

/**
 * Line whose tap lists the signed-in parent's children from the local database; the one picked
 * becomes the chosen child and its name the shown value.
 */
public class ChildChooserView extends LineWithArrow {

    private ChildInfo chosenChildInfo;

    public ChildChooserView(Context context) {
        this(context, null);
    }

    public ChildChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(v -> showChildrenDialog());
    }

    public ChildInfo getChosenChildInfo() {
        return chosenChildInfo;
    }

    public void setChosenChildInfo(ChildInfo childInfo) {
        chosenChildInfo = childInfo;
        // A null child clears the choice and passes null as the shown value.
        setValue(childInfo == null ? null : childInfo.getName());
    }

    private void showChildrenDialog() {
        // The list is read again on every tap, so children added in the meantime appear.
        final List<ChildInfo> children = DatabaseHelper.getInstance(getContext())
                .getChildrenByParentId(SummaryUserData.getInstance(getContext()).getId());

        // With no children, a toast shows instead of a dialog and the current choice stays.
        if (children.isEmpty()) {
            new Toaster(getContext()).toastLong("Не добавлено ни одного ребенка!");
        } else {
            String[] names = new String[children.size()];
            for (int i = 0; i < children.size(); i++) {
                names[i] = children.get(i).getName();
            }

            // which is an index into names, which was filled in the same order as children, so it
            // maps back to the right ChildInfo.
            new AlertDialog.Builder(getContext())
                    .setItems(names, (dialog, which) -> setChosenChildInfo(children.get(which)))
                    .show();
        }
    }
}
