/*
 * Pairs a question comment with its answer comment and a mutable playing flag that callers toggle
 * through setIsPlaying. Every field is set in the constructor and may be replaced later.
 */
package com.welvora.model.BBS;

public class BBSQuestionAndAnswer {

  private BBSComment question;
  private BBSComment answer;
  private boolean isPlaying;

  public BBSQuestionAndAnswer(BBSComment question, BBSComment answer, boolean isPlaying) {
    this.question = question;
    this.answer = answer;
    this.isPlaying = isPlaying;
  }

  public BBSComment getQuestion() {
    return question;
  }

  public void setQuestion(BBSComment question) {
    this.question = question;
  }

  public BBSComment getAnswer() {
    return answer;
  }

  public void setAnswer(BBSComment answer) {
    this.answer = answer;
  }

  public boolean isPlaying() {
    return isPlaying;
  }

  public void setIsPlaying(boolean isPlaying) {
    this.isPlaying = isPlaying;
  }
}
