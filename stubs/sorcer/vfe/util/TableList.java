/*
 * Stand-in for the host framework's type sorcer.vfe.util.TableList: a table of values with named
 * rows and named columns, as gradients are handed to ConminState.
 */
package sorcer.vfe.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sorcer.service.EvaluationException;

public class TableList {

    private List<String> columnNames;

    private List<String> rowNames = new ArrayList<String>();

    private List<Double[]> rows = new ArrayList<Double[]>();

    /**
     * Creates an empty table with the given columns.
     * @param columnNames names of the columns, in order
     */
    public TableList(String... columnNames) {
        this.columnNames = Arrays.asList(columnNames);
    }

    /**
     * Adds a row with one value for each column, in the columns' order.
     * @param name name of the row
     * @param values the row's values
     */
    public void addRow(String name, Double... values) {
        rowNames.add(name);
        rows.add(values);
    }

    /** Returns the row names in the order they were added. */
    public List<String> getNames() {
        return rowNames;
    }

    /**
     * Returns the value at the named row and column.
     * @throws EvaluationException when the row or the column is not in the table
     */
    public Double getValue(String row, String column) throws EvaluationException {
        int i = rowNames.indexOf(row);
        int j = columnNames.indexOf(column);
        if (i < 0 || j < 0) {
            throw new EvaluationException("no value at row " + row + ", column " + column);
        }
        return rows.get(i)[j];
    }
}
