package com.sollalin.churchhandbook;

/**
 * One survey answer: the question it answers and the answer text (raw text, or a JSON array of
 * chosen option ids). Database reads the fields directly.
 */
public class Answers {

	String questionID, answer;

	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
