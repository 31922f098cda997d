/*
 * Holds one titled group of question/answer pairs together with a type code. AnswersStore finds a
 * group by comparing this code, ignoring case, against the GROUP_TYPE constants. The answer list
 * is created lazily when the first answer is added.
 */
package com.telvozo.sjmediamir.models.answers_store;

import java.util.ArrayList;

public class AnswersGroup {
    /**
     * These codes are also the group tags in the text that AnswersStore builds and parses, so none
     * may contain the ":", ";", "," or "~" dividers.
     */
    public static final String GROUP_TYPE_CODE = "c";
    public static final String GROUP_TYPE_DATE = "d";
    public static final String GROUP_TYPE_LAST_PHOTO_URL = "lp";
    public static final String GROUP_TYPE_LAST_TOOL_INVENTORY_NUMBER = "ln";
    public static final String GROUP_TYPE_INVENTORY_NUMBER = "i";
    public static final String GROUP_TYPE_PREVIOUS_OWNER = "o";
    public static final String GROUP_TYPE_TO_PERSON = "p";
    public static final String GROUP_TYPE_TOOL_NAME = "t";

    private String groupTitle;
    private String groupType;
    /**
     * Stays null until the first addAnswer or setAnswers, so getAnswers can return null; it hands
     * out this same list, not a copy.
     */
    private ArrayList<Answer> answers;

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    private void addAnswer(Answer answer) {
        if (answers == null) {
            answers = new ArrayList<>();
        }
        answers.add(answer);
    }

    public void addAnswer(String question, String answer) {
        addAnswer(new Answer(question, answer));
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    /**
     * A group that never had answers keeps a null list here rather than an empty one.
     */
    public void clearAnswers() {
        if (answers != null) {
            answers.clear();
        }
    }
}
