/*
 * Supplies question strings to a spinner, using the applock_item_spinner_question layout for both
 * the closed view and the dropdown rows. Each method inflates a row only when no recycled view is
 * given, then writes questions[pos] into its item_text view.
 */
package com.pelterel.library.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelterel.library.R;

public class QuestionAdapter extends ArrayAdapter<String> {

    private Context context;

    private String[] questions;

    private LayoutInflater inflater;


    public QuestionAdapter(Context context, String[] questions) {
        // The array also goes to ArrayAdapter, which provides getCount and getItem. The field copy
        // is indexed directly in the view methods, so pos must be below questions.length.
        super(context, R.layout.applock_item_spinner_question, questions);
        this.context = context;
        this.questions = questions;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getDropDownView(int pos, View reuseView, ViewGroup parent) {
        View view;
        if (reuseView == null) {
            view = this.inflater.inflate(R.layout.applock_item_spinner_question, null);
        } else {
            view = reuseView;
        }
        TextView textView = (TextView) view.findViewById(R.id.item_text);
        textView.setText(this.questions[pos]);
        return view;
    }

    @Override
    public View getView(int pos, View reuseView, ViewGroup parent) {
        View view;
        if (reuseView == null) {
            view = this.inflater.inflate(R.layout.applock_item_spinner_question, null);
        } else {
            view = reuseView;
        }
        TextView textView = (TextView) view.findViewById(R.id.item_text);
        textView.setText(this.questions[pos]);
        return view;
    }
}
