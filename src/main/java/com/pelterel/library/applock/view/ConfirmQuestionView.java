/*
 * Checks a security question answer against the stored one, reusing QuestionView's spinner, answer
 * field and save button. The button is relabeled as submit and the memo is hidden. A click reports
 * error 1 for an empty question, 2 for an empty answer, or 3 for a mismatch. It calls onSaveClick
 * only when both the question id and the answer equal what SettingShare holds.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelterel.library.R;
import com.pelterel.library.applock.config.SettingShare;

public class ConfirmQuestionView extends QuestionView {

    public ConfirmQuestionView(Context context) {
        super(context);
        initSaveButton();
    }

    public ConfirmQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSaveButton();
    }

    private void initSaveButton(){
        // These fields are inherited from QuestionView, so its constructor has to create them
        // before this runs.
        this.saveButton.setText(getResources().getString(R.string.applock_btn_submit));
        this.memoText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        String question = (String)this.questionSpinner.getSelectedItem();
        String answer = this.answerEdit.getText().toString();
        // The question is compared by item id, not by text, because CreateQuestionView stores the
        // id.
        long questionId = this.questionSpinner.getSelectedItemId();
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
            SettingShare settingShare = new SettingShare(this.getContext());
            long oldQuestionId = settingShare.getLong(SettingShare.QUESTION_KEY);
            String oldAnswer = settingShare.getString(SettingShare.ANSWER_KEY);
            // The answer must match exactly, including case; for example, stored "Paris" and typed
            // "paris" gives error 3.
            if(oldQuestionId == questionId && oldAnswer.equals(answer)){
                if(onSaveClickListener!=null){
                    onSaveClickListener.onSaveClick();
                }
            }
            else{
                if(onSaveClickListener!=null){
                    onSaveClickListener.onInputError(3);
                }
            }
        }
    }
}
