/*
 * Builds the rows of a drop-down list of children, one row per `ChildInfo`, each showing the
 * child's name and a delete icon. Tapping the icon opens a yes/no confirmation dialog. Confirming
 * sends a `REMOVE_CHILD` `AsyncServerQuery` for that child's id on the shared thread-pool
 * executor. A result code of 0 removes the child from the local database and notifies the optional
 * listener. Any other code only shows the server's message.
 */
package com.telvozo.sjmediamir.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.async_tasks.AsyncServerQuery;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.models.photo_info.ChildInfo;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.util.List;

public class BabyAlbumSpinnerAdapter extends BaseAdapter {

    /**
     * Used to build the confirmation dialog, the toaster and the database helper, so it must be
     * able to show dialogs.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    private List<ChildInfo> children;
    /**
     * May be null; every call on it is null-checked.
     */
    private IOnChildDeleteListener listener;

    public BabyAlbumSpinnerAdapter(Context context, List<ChildInfo> children,
                                   IOnChildDeleteListener listener) {
        this.children = children;
        this.context = context;
        this.listener = listener;
        // Fetched once here and reused for every row inflation.
        layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // The list is read as-is on every call, so it must not be null.
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers should read the list they passed in, or the id from
        // `getItemId`.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the child's own id, not its position, so it stays tied to that child.
        return children.get(position).getId();
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // A new row is inflated on every call and `convertView` is ignored, which is why the
        // view-holder lint check is suppressed.
        View view = layoutInflater
                .inflate(R.layout.element_spinner_item, parent, false);
        TextView text = (TextView) view.findViewById(R.id.text);
        ImageView deleteButton = (ImageView) view
                .findViewById(R.id.delete_image);
        // Final so the click and dialog callbacks below can capture the child this row was built
        // for.
        final ChildInfo childInfo = children.get(position);
        text.setText(childInfo.getName());
        // The dialog is created only when the icon is tapped, so opening the list sends no server
        // or database work.
        deleteButton.setOnClickListener(v -> {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.attention)
                    .setMessage("Подтвердить удаление?")
                    .setPositiveButton(
                            R.string.yes,
                            (dialog, which) -> {
                                // delete from server
                                new AsyncServerQuery(
                                        context, childInfo.getId(),
                                        AsyncServerQuery.QueryType.REMOVE_CHILD,
                                        (code, message, outputObject) -> {
                                            // The callback takes a result code, a message and an
                                            // output object; only the code and message are used
                                            // here.
                                            Toaster toaster = new Toaster(
                                                    context);
                                            switch (code) {
                                                // Code 0 means the server accepted the removal; only
                                                // then is the local row deleted.
                                                case 0:
                                                    int deletedRowsCount =
                                                            DatabaseHelper.
                                                                    getInstance(context)
                                                                    .deleteChildInfo(
                                                                            childInfo.getId());
                                                    // The toast reports success only if the local delete
                                                    // actually removed at least one row.
                                                    if (deletedRowsCount
                                                            > 0) {
                                                        toaster.toastLong(
                                                                R.string.is_deleted);
                                                    } else {
                                                        toaster.toastLong(
                                                                R.string.error_on_deleting);
                                                    }
                                                    // The listener is told after any server success,
                                                    // even when no local row was deleted, so it can
                                                    // refresh the list either way.
                                                    if (listener != null) {
                                                        listener.onChildDelete(
                                                                childInfo);
                                                    }
                                                    break;
                                                default:
                                                    // For any non-zero code the server's message is
                                                    // shown and nothing local changes.
                                                    toaster.toastLong(
                                                            message);
                                                    break;
                                            }
                                        }).
                                        executeOnExecutor(
                                                ThreadPoolManager.getInstance().
                                                        getThreadPoolExecutor());
                            }).setNegativeButton(R.string.no,
                            (dialog, which) -> {
                            }).create();
            // The negative button's handler is empty, so choosing "no" only closes the dialog.
            alertDialog.show();
        });
        return view;
    }

    /**
     * Lets the screen that owns the list react after a child has been removed on the server.
     */
    public interface IOnChildDeleteListener {

        void onChildDelete(ChildInfo childInfo);

    }

}
