/*
 * Shows a ConfirmQuestionView and, once its save succeeds, opens CreatePasswordActivity in reset
 * mode and closes itself.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelterel.library.applock.view.ConfirmQuestionView;
import com.pelterel.library.applock.view.QuestionView;
import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity.BaseActivity;

/**
 * Security-question check. A save leads to CreatePasswordActivity; every input error shows the
 * wrong-answer toast.
 */
public class ConfirmQuestionActivity extends BaseActivity implements QuestionView.OnSaveClickListener {
    /**
     * Sent as the extra keyed by CreatePasswordActivity.TAG; CreatePasswordActivity switches on it
     * in onSuccess, onMatch and onPause.
     */
    public static final int MODE_RESET_PASSWORD = 1;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_applock_confirm_question);

        ConfirmQuestionView questionView = (ConfirmQuestionView) findViewById(R.id.question_view);
        questionView.setOnSaveClickListener(this);
    }


    @Override
    public void onSaveClick() {
        Intent intent = new Intent(this, CreatePasswordActivity.class);
        // MODE_RESET_PASSWORD (1) makes CreatePasswordActivity save the new password and finish without a
        // question step.
        intent.putExtra(CreatePasswordActivity.TAG, MODE_RESET_PASSWORD);
        startActivity(intent);
        // Finishing removes the question screen from the back stack, so backing out of the
        // new-password screen does not return to it.
        finish();
    }

    @Override
    public void onInputError(int errorCode) {
        Toast.makeText(this, getString(R.string.applock_wrong_answer), Toast.LENGTH_LONG).show();
    }
}
