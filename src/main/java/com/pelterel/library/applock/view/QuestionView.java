/*
 * Builds an input panel with a spinner of questions from applock_question_array, an answer field,
 * a visible memo and a save button; both constructors inflate it. Save clicks arrive at onClick,
 * which has an empty body in this class, so the OnSaveClickListener stored by
 * setOnSaveClickListener is not called from here.
 */
package com.pelterel.library.applock.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelterel.library.R;
import com.pelterel.library.applock.adapter.QuestionAdapter;

/**
 * This class is the view to input question/answer
 */
public class QuestionView extends BaseView implements View.OnClickListener {

    protected OnSaveClickListener onSaveClickListener;

    // UI
    protected Spinner questionSpinner;
    protected TextView memoText;
    protected EditText answerEdit;
    protected Button saveButton;
    public QuestionView(Context context) {
        super(context);
        // initLayout must run first, because initSaveButton looks the button up in the inflated
        // layout.
        initLayout();
        initSaveButton();
    }
    
    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
        initSaveButton();
    }
    
    private void initSaveButton() {
        // During construction this view has no parent, so getRootView returns the view itself and
        // the lookup searches the layout just added.
        View v = getRootView();
        saveButton = (Button)v.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }
    
    private void initLayout() {
        // Inflating with a null parent drops the layout params of the XML root, so explicit
        // MATCH_PARENT params are supplied when adding it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.applock_layout_question, null);
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Resources res = getResources();
        String[] questionArray = res.getStringArray(R.array.applock_question_array);
        QuestionAdapter questionAdapter = new QuestionAdapter(getContext(), questionArray);

        questionSpinner = (Spinner)view.findViewById(R.id.question_spinner);
        questionSpinner.setAdapter(questionAdapter);
        
        answerEdit = (EditText)view.findViewById(R.id.answer_edit);

        memoText = (TextView)view.findViewById(R.id.applock_question_memo);
        memoText.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
    }
    
    public void setOnSaveClickListener(OnSaveClickListener listener) {
        this.onSaveClickListener = listener;
    }

    /**
     * Callback interface for the save action and input errors of QuestionView.
     */
    public interface OnSaveClickListener {

        public void onSaveClick();
        public void onInputError(int errorCode);
    }
}
