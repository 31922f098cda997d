/*
 * Holds a question and its answer as a pair. Both are set once in the constructor, and the class
 * offers only getters to read them.
 */
package com.telvozo.sjmediamir.models.answers_store;

/**
 * One question/answer pair of an answers group.
 */
public class Answer {
    private String question;
    private String answer;

    public Answer(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
