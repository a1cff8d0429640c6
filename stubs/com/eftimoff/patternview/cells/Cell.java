/*
 * Local replacement for the pattern-lock widget's cell class (com.eftimoff.patternview), which no
 * registry serves in the form the app calls. One cell of the grid: its row and column.
 */
package com.eftimoff.patternview.cells;

public class Cell {
    public final int row;
    public final int column;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
