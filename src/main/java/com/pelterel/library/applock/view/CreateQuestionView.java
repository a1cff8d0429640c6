/*
 * Saves a new security question and answer. On click it checks the spinner selection and the typed
 * answer, then stores the selected item id under QUESTION_KEY and the answer under ANSWER_KEY in
 * SettingShare. The error codes match ConfirmQuestionView: 1 for an empty question and 2 for an
 * empty answer.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelterel.library.applock.config.SettingShare;

public class CreateQuestionView extends QuestionView {
    public CreateQuestionView(Context context) {
        super(context);
    }

    public CreateQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        String question = (String)this.questionSpinner.getSelectedItem();
        String answer = this.answerEdit.getText().toString();
        if(question.equals("")){
            if(onSaveClickListener!=null){
                onSaveClickListener.onInputError(1);
            }
        }
        else if(answer.equals("")){
            if(onSaveClickListener!=null){
                onSaveClickListener.onInputError(2);
            }
        }
        else{
            // The item id rather than the text is stored, and ConfirmQuestionView compares ids, so
            // the spinner must keep the same id for each question.
            long questionId = this.questionSpinner.getSelectedItemId();
            SettingShare settingShare = new SettingShare(this.getContext());
            settingShare.putLong(SettingShare.QUESTION_KEY, questionId);
            // The answer is stored exactly as typed, and confirmation later requires an exact
            // match.
            settingShare.putString(SettingShare.ANSWER_KEY, answer);
            if(onSaveClickListener!=null){
                onSaveClickListener.onSaveClick();
            }
        }
    }
}
