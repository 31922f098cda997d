/*
 * Keeps one process-wide list of answer groups and turns them into a compact tag string, or reads
 * such a string back into the tools database. generateReport writes the inventory, to-person,
 * previous-owner and date groups as "tag:answers" joined by ";". checkQrAndWriteReport splits
 * scanned text the same way, checks each group and fills the shared static toolsReport. The
 * database is written only when every group passes. The lookup helpers scan from the end of the
 * list, so the newest group of a type is the one read.
 */
package com.telvozo.sjmediamir.models.answers_store;

import android.content.Context;

import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.tool.ToolsReport;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.DateFormatter;
import com.telvozo.sjmediamir.tools.Debugger;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.text.ParseException;
import java.util.ArrayList;

public class AnswersStore extends ArrayList<AnswersGroup> {
    private static final String GROUP_ANSWER_DIVIDER = ":";
    private static final String GROUPS_DIVIDER = ";";
    private static final String ANSWERS_DIVIDER = ",";
    private static final String ANSWER_QUESTION_DIVIDER = "~";
    private static final int HASH_CODE_NUMBERS_COUNT = 4;
    /**
     * Static and replaced on each checkQrAndWriteReport call, which makes that call not reentrant;
     * checkGroupInfo relies on it being set first.
     */
    private static ToolsReport toolsReport;

    private static final AnswersStore singleton = new AnswersStore();
    private AnswersStore() {
        super();
    }
    public static AnswersStore getInstance() {
        return singleton;
    }


    /**
     * With inventory answers (A1,"Drill"),(A2,"Saw") and a to-person answer "42", the result is
     * "i:A1~Drill,A2~Saw;p:42;o:" plus the current user id, then ";d:" plus the current time. A
     * missing group still emits its tag with an empty value.
     */
    public String generateReport(Context context) {
        DateFormatter dateFormatter = new DateFormatter();
        dateFormatter.setNow();
        String date = dateFormatter.getDateStr("HH-mm-ss dd-MM-yyyy");
        String otherPerson = TmcUserData.getInstance(context).getUserId();
        String toPerson = generateAnswersLine(AnswersGroup.GROUP_TYPE_TO_PERSON, false);
        String inventoryNumbers = generateAnswersLine(AnswersGroup.GROUP_TYPE_INVENTORY_NUMBER, true);
        StringBuilder builder = new StringBuilder();
        builder.append(AnswersGroup.GROUP_TYPE_INVENTORY_NUMBER);
        builder.append(GROUP_ANSWER_DIVIDER);
        builder.append(inventoryNumbers);

        builder.append(GROUPS_DIVIDER);
        builder.append(AnswersGroup.GROUP_TYPE_TO_PERSON);
        builder.append(GROUP_ANSWER_DIVIDER);
        builder.append(toPerson);

        builder.append(GROUPS_DIVIDER);
        builder.append(AnswersGroup.GROUP_TYPE_PREVIOUS_OWNER);
        builder.append(GROUP_ANSWER_DIVIDER);
        builder.append(otherPerson);

        builder.append(GROUPS_DIVIDER);
        builder.append(AnswersGroup.GROUP_TYPE_DATE);
        builder.append(GROUP_ANSWER_DIVIDER);
        builder.append(date);
        return builder.toString();
    }

    /**
     * Joins answers with "," and, when asked, prefixes each with its question and "~". An absent
     * group gives "", the same as a group with no answers.
     */
    private String generateAnswersLine(String groupType, boolean addQuestions) {
        	ArrayList<Answer> answers = getGroupAnswers(groupType);
        	if (answers == null) {
        		return "";
	        }
	        String line = "";
	        for (Answer answer : answers) {
        	    if (line.length() > 0) {
        	        line += ANSWERS_DIVIDER;
            }
        	    if (addQuestions) {
        	        line += answer.getQuestion() + ANSWER_QUESTION_DIVIDER;
            }
            line += answer.getAnswer();
        }
        return line;
    }

    public String getLastPhotoUrl() {
        ArrayList<Answer> answers = getGroupAnswers(AnswersGroup.GROUP_TYPE_LAST_PHOTO_URL);
        if (answers != null && answers.size() > 0) {
            Answer answer = answers.get(0);
            return answer.getAnswer();
        }
        return null;
    }

    /**
     * Returns the question side, which is where generateReport places the inventory number before
     * "~".
     */
    public ArrayList<String> getInventoryNumbers() {
        ArrayList<Answer> answers = getGroupAnswers(AnswersGroup.GROUP_TYPE_INVENTORY_NUMBER);
        if (answers == null) {
            return null;
        }
        ArrayList<String> inventoryNumbers = new ArrayList<>();
        for (Answer answer : answers) {
            inventoryNumbers.add(answer.getQuestion());
        }
        return inventoryNumbers;
    }

    /**
     * Takes the last answer of the newest to-person group, whereas getLastPhotoUrl takes the
     * first.
     */
    public String getOtherPersonId() {
        ArrayList<Answer> answers = getGroupAnswers(AnswersGroup.GROUP_TYPE_TO_PERSON);
        if (answers != null && answers.size() > 0) {
            return answers.get(answers.size() - 1).getAnswer();
        }
        return null;
    }

    public String getLastToolInventoryNumber() {
        ArrayList<Answer> answers = getGroupAnswers(AnswersGroup.GROUP_TYPE_LAST_TOOL_INVENTORY_NUMBER);
        if (answers != null && answers.size() > 0) {
            return answers.get(answers.size() - 1).getAnswer();
        }
        return null;
    }

    private ArrayList<Answer> getGroupAnswers(String groupType) {
        if (groupType == null) {
            return null;
        }
        // The most recently added group of the given type wins
        AnswersStore answersStore = getInstance();
        for (int i = answersStore.size() - 1; i >= 0; i--) {
            AnswersGroup answersGroup = answersStore.get(i);
            if (answersGroup == null) {
                continue;
            }
            // The type code is matched ignoring case, so a group typed "I" is found for "i".
            if (groupType.equalsIgnoreCase(answersGroup.getGroupType())) {
                return answersGroup.getAnswers();
            }
        }
        return null;
    }

    /**
     * Every group is checked even after a failure, because "&=" does not short-circuit, so each
     * bad group is logged. A group type that is missing from the text is never checked. Empty text
     * splits into one empty group whose tag matches nothing, so it returns false.
     */
    public static boolean checkQrAndWriteReport(Context context, String qr) {
        if (qr == null) {
            return false;
        }
        boolean valid = true;

        toolsReport = new ToolsReport();
        String[] groups = qr.split(GROUPS_DIVIDER);
        for (String groupInfo : groups) {
            valid &= checkGroupInfo(context, groupInfo);
        }

        if (valid) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            toolsReport.setActionId(ToolsReport.ACTION_GET_TOOL);
            toolsReport.setConfirmed(true);

            // Tools go into the database before the report that lists them.
            databaseHelper.updateTools(toolsReport.getTools(), true);
            databaseHelper.addReport(toolsReport);
        }
        return valid;
    }

    private static boolean checkGroupInfo(Context context, String groupInfo) {
        // Only the text between the first and second ":" is used; anything after a second ":" is
        // dropped.
        String[] splitGroup = groupInfo.split(GROUP_ANSWER_DIVIDER);
        String groupTag = splitGroup[0];
        String groupAnswer = (splitGroup.length <= 1 ? "" : splitGroup[1]);
        if (groupTag.equalsIgnoreCase(AnswersGroup.GROUP_TYPE_INVENTORY_NUMBER)) {
            try {
                String[] toolsInfo= groupAnswer.split(ANSWERS_DIVIDER);
                for (String toolInfo : toolsInfo) {
                    // An entry without "~" has no splitTool[1]; the exception is caught and fails
                    // the group. Tools added before that entry stay in toolsReport, but nothing is
                    // saved.
                    String[] splitTool = toolInfo.split(ANSWER_QUESTION_DIVIDER);
                    Tool tool = new Tool();
                    tool.setName(splitTool[1]);
                    tool.setInventoryNumber(splitTool[0]);
                    tool.setDeleted(false);
                    toolsReport.addTool(tool);
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                Debugger.log("invalid inventory");
                return false;
            }
        } else if (groupTag.equalsIgnoreCase(AnswersGroup.GROUP_TYPE_TO_PERSON)) {
                // The to-person value must equal this device's user id, ignoring case.
                String requiredUserId = TmcUserData.getInstance(context).getUserId();
                if (groupAnswer.equalsIgnoreCase(requiredUserId)) {
                    return true;
                } else {
                    Debugger.log("invalid user id " + groupAnswer+ ", required id is " + requiredUserId);
                    return false;
                }
        } else if (groupTag.equalsIgnoreCase(AnswersGroup.GROUP_TYPE_PREVIOUS_OWNER)) {
            if ((groupAnswer.length() > 0)) {
                    toolsReport.setOtherPerson(groupAnswer);
                    return true;
            } else {
                Debugger.log("invalid previous owner " + groupAnswer);
                return false;
            }
        } else if (groupTag.equalsIgnoreCase(AnswersGroup.GROUP_TYPE_DATE)) {
            DateFormatter dateFormatter = new DateFormatter();
            try {
                // The date is only checked for parsing; the report's own date comes from
                // setNowDate, not from groupAnswer.
                dateFormatter.setDate(groupAnswer, "dd-MM-yyyy");
                toolsReport.setNowDate();
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
                Debugger.log("invalid date " + groupAnswer);
                return false;
            }
        }
        // Any tag not handled above makes the whole text invalid.
        return false;
    }

    // Last digits of the text's hash code, left-padded with zeros
    public static String getHashCodeAsString(String text) {
        // For "abc" the hash is 96354, which gives "6354". A hash of 7 is padded to "0007".
        if (text == null || text.length() == 0) {
            return "";
        }
        String hashCode = String.valueOf(text.hashCode());
        while (hashCode.length() < HASH_CODE_NUMBERS_COUNT) {
            hashCode = "0" + hashCode;
        }
        return hashCode.substring(
                hashCode.length() - HASH_CODE_NUMBERS_COUNT,
                hashCode.length());
    }
}
