package com.pelterel.library.applock.view;

import android.content.Context;
import android.util.AttributeSet;

import com.eftimoff.patternview.cells.Cell;

import java.util.ArrayList;

public class CreatePasswordView extends PasswordView {

    public CreatePasswordView(Context context) {
        super(context);
    }

    public CreatePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPatternEntered(String SimplePattern, int PatternSize, ArrayList<Cell> CellList) {
        super.onPatternEntered(SimplePattern, PatternSize, CellList);
        if (this.password == "") {
            if (PatternSize < 4) {
                this.patternView.clearPattern();
                if(patternListener!=null){
                    patternListener.onPatternError(1);
                }
            } else {
                this.password = SimplePattern;
            }
        } else {
            if (this.password.equals(SimplePattern)) {
                if(patternListener!=null){
                    patternListener.onPatternCreated(SimplePattern);
                }
            } else {
                this.patternView.clearPattern();
                if(patternListener != null){
                    patternListener.onPatternError(2);
                }
            }
            this.password = "";
        }
    }
}
