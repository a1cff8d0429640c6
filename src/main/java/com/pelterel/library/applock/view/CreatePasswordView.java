/*
 * Sets a pattern password over two entries: the first entry is kept if it covers at least four
 * cells, and the second entry must equal it. The password field holds the first entry between the
 * two calls and is set back to empty after the second entry whatever the outcome, so a mismatch
 * starts over from the first entry.
 */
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
    public void a(String SimplePattern, int PatternSize, ArrayList<Cell> CellList) {
        super.a(SimplePattern, PatternSize, CellList);
        // An empty password means this call is the first entry.
        if (this.password == "") {
            // Sizes below 4 fail with code 1 and nothing is stored; for example, a size of 3 gives
            // onFailure(1).
            if (PatternSize < 4) {
                this.patternView.c();
                if(patternListener!=null){
                    patternListener.onFailure(1);
                }
            } else {
                this.password = SimplePattern;
            }
        } else {
            // On the second entry, an equal pattern reports onSuccess with that pattern, and any
            // other pattern gives failure code 2.
            if (this.password.equals(SimplePattern)) {
                if(patternListener!=null){
                    patternListener.onSuccess(SimplePattern);
                }
            } else {
                this.patternView.c();
                if(patternListener != null){
                    patternListener.onFailure(2);
                }
            }
            // Cleared after either outcome, so the next call counts as a first entry again.
            this.password = "";
        }
    }
}
