package com.telvozo.sjmediamir.ui.table;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.listeners.ITableElementListener;
import com.telvozo.sjmediamir.models.table.Table;
import com.telvozo.sjmediamir.models.table.TableRowElement;
import com.telvozo.sjmediamir.models.table.TableTitleElement;
import com.telvozo.sjmediamir.tools.NumberParser;
import com.telvozo.sjmediamir.ui.HorizontalNumberPicker;

import java.util.ArrayList;

/**
 * One table row: a view per column, chosen by the column title's type. Text columns show the cell,
 * number picker columns edit it (the new value goes back into the row, so sums over the rows follow
 * it) and delete columns show a button for the delete listener.
 */
public class TableLine extends LinearLayout {

    private ArrayList<View> lineViews = new ArrayList<>();
    private HorizontalNumberPicker numberPicker;
    private OnClickListener onDeleteClickListener;
    private ITableElementListener priceListElementListener;

    public TableLine(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnDeleteClickListener(OnClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setPriceListElementListener(ITableElementListener priceListElementListener) {
        this.priceListElementListener = priceListElementListener;
    }

    /**
     * Builds the views for row rowIndex of the table, one per column of the table.
     */
    public void configure(Table table, int rowIndex) {
        // A line may be configured again for another row. Old views, the view list and the picker
        // reference are dropped first so that getCount and getLineView answer for the new row
        // only.
        removeAllViews();
        lineViews.clear();
        numberPicker = null;

        // rowIndex must be a valid index into the table's rows.
        TableRowElement row = table.getRows().get(rowIndex);
        ArrayList<TableTitleElement> titles = table.getTitles();
        // The column count comes from the table, not from the titles. Columns past the end of the
        // title list, or with a null title, get the default text view and weight 1.
        int columnsCount = table.getColumnsCount();
        for (int i = 0; i < columnsCount; i++) {
            TableTitleElement title = titles != null && i < titles.size() ? titles.get(i) : null;
            String type = title == null ? TableTitleElement.TYPE_DEFAULT : title.getType();
            View view;
            switch (type) {
                case TableTitleElement.TYPE_NUMBER_PICKER:
                    // Only a non-null title can have this type, so createNumberPicker always gets
                    // a title.
                    view = createNumberPicker(row, i, title);
                    break;
                case TableTitleElement.TYPE_DELETE:
                    view = createDeleteButton();
                    break;
                default:
                    TextView textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(row.getString(i));
                    view = textView;
                    break;
            }
            // lineViews index equals the column index, which getLineView relies on.
            lineViews.add(view);
            // Width 0 plus the title's weight shares the width as TableTitle does, so cells sit
            // under their headers.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, getWeight(title)));
        }
    }

    /**
     * The picker starts at the cell's number (its whole part), or the column's default, kept within
     * the column's minimum (0 when absent) and maximum.
     */
    private HorizontalNumberPicker createNumberPicker(final TableRowElement row, final int column,
                                                      TableTitleElement title) {
        final HorizontalNumberPicker picker = new HorizontalNumberPicker(getContext());
        // An absent minimum means 0 and an absent maximum means Integer.MAX_VALUE.
        int minValue = title.getMinValue() == null ? 0 : title.getMinValue();
        int maxValue = title.getMaxValue() == null ? Integer.MAX_VALUE : title.getMaxValue();
        // A count read from a number column of the database comes as "2.0".
        Double cellValue = NumberParser.parseDouble(row.getString(column), null);
        // intValue truncates toward zero, so "2.7" gives 2 and "-1.5" gives -1. A cell with no
        // number takes the column's default instead.
        int value = cellValue != null ? cellValue.intValue()
                : NumberParser.parseDecimal(title.getDefaultValue(), minValue);
        picker.setMinimumValue(minValue);
        picker.setMaximumValue(maxValue);
        // Clamped into range: with min 1 and max 10, a value of 15 starts at 10 and -3 starts at
        // 1.
        picker.setCurrentValue(Math.max(minValue, Math.min(maxValue, value)));
        // Set after the start value, so building the line reports no change.
        picker.setNumberPickerListener(newValue -> {
            // The cell keeps its tag and now holds a whole number such as "3", not "3.0".
            row.addString(column, String.valueOf(newValue), row.getTag(column));
            if (priceListElementListener != null) {
                // The listener receives the picker, not the row or the new value.
                priceListElementListener.onCurrentValueChange(picker);
            }
        });
        // Only the first picker column is kept, and getCount reads that one.
        if (numberPicker == null) {
            numberPicker = picker;
        }
        return picker;
    }

    private ImageView createDeleteButton() {
        ImageView deleteButton = new ImageView(getContext());
        deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
        // The listener is read at tap time, so it may be set after configure.
        deleteButton.setOnClickListener(v -> {
            if (onDeleteClickListener != null) {
                onDeleteClickListener.onClick(v);
            }
        });
        return deleteButton;
    }

    /**
     * The value of the line's first number picker; 0 when it has none.
     */
    public int getCount() {
        return numberPicker == null ? 0 : numberPicker.getCurrentValue();
    }

    public View getLineView(int i) {
        return lineViews.get(i);
    }

    /**
     * The title's weight; 1 for an empty slot.
     */
    static float getWeight(TableTitleElement title) {
        // TableTitle uses the same rule, which keeps header and row columns equally wide.
        return title == null || title.getWeight() == null ? 1f : title.getWeight();
    }
}
