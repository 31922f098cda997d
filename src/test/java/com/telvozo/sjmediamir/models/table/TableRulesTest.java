/*
 * Robolectric tests of the rules under the table screen, each run against a real activity. One
 * test pulls variable names out of formulas. One reads a table XML file into titles and rows, and
 * one checks that a number picker in a table line keeps a typed or pressed count within its bounds
 * and writes it back into the row. The last builds the answers store's report and checks that
 * scanned reports are refused. The store is a shared singleton, so it is emptied after every test.
 */
package com.telvozo.sjmediamir.models.table;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.answers_store.AnswersGroup;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.FormulaeHelper;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.ui.HorizontalNumberPicker;
import com.telvozo.sjmediamir.ui.table.TableLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the table screen: formula variables, how a table file maps to columns and
 * rows, counts entered in a row, and the answers store's report.
 */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {

    /**
     * Serves as the context for files, views, the database and the user data in every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void clearAnswers() {
        // Without this, groups added in one test would still be in the singleton and end up in the
        // next test's report.
        AnswersStore.getInstance().clear();
    }

    @Test
    public void formulaVariablesAreRunsOfLettersAndUnderscores() {
        FormulaeHelper helper = new FormulaeHelper();
        assertEquals(new HashSet<>(Arrays.asList("price", "order_count")),
                helper.getVariableNames("price*order_count+price/2"));
        // The digit ends the run, so "x1" yields only "x"; the leading underscore stays part of
        // "_y".
        assertEquals(new HashSet<>(Arrays.asList("x", "_y")), helper.getVariableNames("(x1+_y)*3"));
        // Digits, dots and operators alone yield an empty set.
        assertTrue(helper.getVariableNames("12.5*3").isEmpty());
    }

    @Test
    public void tableFileIndexesFromOneAndCellsTakeTheColumnDefault() throws Exception {
        // Titles come out of index order and one has a non-numeric index. The test expects them
        // sorted by index with that one dropped, the empty row dropped, and an additional_price
        // that is not a number read as null.
        Table table = readTable("<root price_sum='price*count' report_version='1' additional_price='x'><title>"
                + "<t index='2' text='Price' db_column_name='Price'/>"
                + "<t index='1' text='Tea'/>"
                + "<t index='3' text='Packs' type='number_picker' default_value='1' min_value='1' max_value='5' db_column_name='count'/>"
                + "<t index='x' text='dropped'/></title>"
                + "<rows><row><cells><c index='0' value='Sencha'/><c index='2' value='120'/><c index='3'/></cells></row>"
                + "<row><cells/></row>"
                + "<row><cells><c index='1' value='Assam'/><c index='2' value='90'/></cells></row>"
                + "</rows></root>");
        assertEquals(3, table.getTitles().size());
        assertEquals("Tea", table.getTitles().get(0).getText());
        // "PRICE" finds the title declared as 'Price' with index 2 at position 1, so the lookup
        // ignores case. An unknown name gives -1.
        assertEquals(1, table.getColumnIndexByDbColumnName("PRICE"));
        assertEquals(-1, table.getColumnIndexByDbColumnName("code"));
        assertEquals(1, table.getReportVersion());
        assertNull(table.getAdditionalPrice());
        assertEquals(2, table.getRowsCount());
        assertEquals("Sencha", table.getRows().get(0).getString(0));
        // The cell with index 3 has no value, so it takes the Packs column's default_value of '1'
        // at position 2.
        assertEquals("1", table.getRows().get(0).getString(2));
        // a missing last cell takes the column default too
        assertEquals("1", table.getRows().get(1).getString(2));
        // The title with index 'x' is not counted among the columns.
        assertEquals(3, table.getColumnsCount());
    }

    @Test
    public void countEnteredInALineStaysInItsBoundsAndGoesIntoTheRow() throws Exception {
        // The picker has bounds 1..5 and no default value. The row's stored count is written as
        // '2.0'.
        Table table = readTable("<root><title><t index='1' text='Tea'/>"
                + "<t index='2' text='Packs' type='number_picker' min_value='1' max_value='5'/></title>"
                + "<rows><row><cells><c index='1' value='Assam'/><c index='2' value='2.0'/></cells></row></rows></root>");
        TableLine line = new TableLine(activity);
        int[] changes = {0};
        line.setPriceListElementListener(picker -> changes[0]++);
        line.configure(table, 0);
        // The stored '2.0' is expected to come back as the whole number 2.
        assertEquals(2, line.getCount());

        // View position 1 is the Packs column, which has the type number_picker.
        HorizontalNumberPicker picker = (HorizontalNumberPicker) line.getLineView(1);
        EditText count = picker.findViewById(R.id.count);
        // "007" is above the maximum of 5. The field is expected to be rewritten to "5" and the
        // row cell updated at once.
        count.setText("007");
        assertEquals("5", count.getText().toString());
        assertEquals("5", table.getRows().get(0).getString(1));
        // Six presses from 5 would go down to -1 without the lower bound; the count is expected to
        // stop at 1.
        for (int i = 0; i < 6; i++)
            press(picker, R.id.minus);
        assertEquals(1, line.getCount());
        assertEquals("1", table.getRows().get(0).getString(1));
        assertTrue(changes[0] > 0);
    }

    @Test
    public void answersReportIsBuiltFromTheLatestGroupsAndReadBack() {
        // The user id "7" is expected to show up in the report's o: part as "007".
        TmcUserData.getInstance(activity).setUserId("7");
        AnswersStore store = AnswersStore.getInstance();
        store.add(group(AnswersGroup.GROUP_TYPE_INVENTORY_NUMBER, "A1", "Old drill"));
        // A second group of the same type is added; only this later one is expected in the report.
        store.add(group(AnswersGroup.GROUP_TYPE_INVENTORY_NUMBER, "A12", "Drill", "B7", "Saw"));
        store.add(group(AnswersGroup.GROUP_TYPE_TO_PERSON, "to", "042"));
        store.add(group(AnswersGroup.GROUP_TYPE_LAST_TOOL_INVENTORY_NUMBER, "n", "A12"));

        String report = store.generateReport(activity);
        // Expected layout: number~name pairs joined by commas after i:, then the other person
        // after p:, this user after o:, and a date and time after d:.
        assertTrue(report, report.matches("i:A12~Drill,B7~Saw;p:042;o:007;d:\\d\\d-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d{4}"));
        assertEquals(Arrays.asList("A12", "B7"), store.getInventoryNumbers());
        assertEquals("042", store.getOtherPersonId());
        assertEquals("A12", store.getLastToolInventoryNumber());
        // String.hashCode of "a" is 97, which is expected to be zero-padded to four digits.
        assertEquals("0097", AnswersStore.getHashCodeAsString("a"));

        // a scanned report is refused unless it is addressed to this user and each tool has a name
        assertFalse(AnswersStore.checkQrAndWriteReport(activity, "i:Q1~Plane;p:008;o:042;d:01-02-2020"));
        assertFalse(AnswersStore.checkQrAndWriteReport(activity, "i:Q1;p:007;o:042;d:01-02-2020"));
        // A report with an x: part where the date should be is refused as well.
        assertFalse(AnswersStore.checkQrAndWriteReport(activity, "i:Q1~Plane;p:007;o:042;x:1"));
        // None of the refused reports may write tool Q1 into the database.
        assertNull(DatabaseHelper.getInstance(activity).getTool("Q1"));
    }

    private Table readTable(String xml) throws Exception {
        // Each call overwrites the same file in the activity's external "xml" folder, and
        // XmlReader then reads it back by that file name.
        File file = new File(activity.getExternalFilesDir("xml"), "rules_table.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return new XmlReader(activity).getTableStructure("rules_table.xml");
    }

    private static AnswersGroup group(String type, String... questionsAndAnswers) {
        AnswersGroup group = new AnswersGroup();
        group.setGroupType(type);
        // The arguments are taken as question and answer pairs. An odd count would make
        // questionsAndAnswers[i + 1] run past the end.
        for (int i = 0; i < questionsAndAnswers.length; i += 2)
            group.addAnswer(questionsAndAnswers[i], questionsAndAnswers[i + 1]);
        return group;
    }

    private static void press(HorizontalNumberPicker picker, int buttonId) {
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same moment and place go through the button's own touch
        // handling, just as a real tap would.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            picker.findViewById(buttonId).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }
}
