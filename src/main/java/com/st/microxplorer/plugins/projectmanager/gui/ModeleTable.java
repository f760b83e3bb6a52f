/*
 * Swing table model that shows the code generator's function list in four columns and lets the
 * user tick the not-to-be-generated flag and reorder rows. The list comes from
 * CodeGenerator.getFunctionList() when the model is built and can be replaced with
 * setFunctionList. Moving rows with upFunction or downFunction, or sorting with reset, sets each
 * touched element's rank to its index plus one and fires a change event so views repaint.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.fctDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the display and management of the list of function definitions.
 */

class ModeleTable extends AbstractTableModel {

    /**
     * Static, so every instance shares these headers; index 3 is the only column isCellEditable
     * can allow.
     */
    private static String[] columnNames = { "Rank", "Function Name",
        "IP Instance Name", "Not to be generated" };

    private ArrayList<fctDefinition> functionList = CodeGenerator.getFunctionList();
    private JPanel panel;

    public ModeleTable(JPanel panel) {
    	this.panel = panel;
	}

	@Override
    public int getRowCount() {
        return functionList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;

    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
        case 0:
            return int.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        case 3:
            return Boolean.class;
        }
        return Object.class;
    }

    /**
     * Returns the clone() result for the stored element rather than the element itself; setFctAt
     * likewise stores the clone() result of its argument.
     */
    public fctDefinition getfctAt(int row) {
    	fctDefinition fct = functionList.get(row);
    	return (fctDefinition) fct.clone();
    }
    
    public void setFctAt(int row, fctDefinition fct) {
    	fctDefinition copy=(fctDefinition)fct.clone();
        functionList.set(row,copy);
        fireTableRowsUpdated(row, row);
    }
    @Override
    public boolean isCellEditable(int row, int column) {
    	fctDefinition fctDefinitionCurrent;
    	int indexDMA=-1;
    	int indexGPIO=-1;
    	// Scans every row on each call, and when several names match, the last one wins; a name
    	// containing both DMA_ and GPIO_ counts as DMA, and with no match an index stays -1, which
    	// no row equals.
    	for(int i=0; i<functionList.size(); i++) {
    		fctDefinitionCurrent=getfctAt(i);
    		if(fctDefinitionCurrent.getFunctionName().contains("DMA_")) {
    			indexDMA=i;
    		} else if (fctDefinitionCurrent.getFunctionName().contains("GPIO_")) {
    			indexGPIO=i;
    		}
    	}
        // Only the "Not to be generated" column is editable, and never for the GPIO and DMA rows
        return (column == 3) & (row != indexGPIO) & (row != indexDMA);
    }

    @Override
    public Object getValueAt(int row, int column) {
        fctDefinition functionDefinition = functionList.get(row);
        switch (column) {
        case 0:
            return functionDefinition.getRank();
        case 1:
            return functionDefinition.getFunctionName();
        case 2:
            return functionDefinition.getIpName();
        case 3:
            return functionDefinition.getIsNotGenerated();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // AbstractTableModel.setValueAt does nothing, so the flag is set on the stored element
        // itself; a null value throws NullPointerException when unboxed.
        super.setValueAt(value, row, col);
        if (col == 3) {
        	fctDefinition fct;
        	fct=functionList.get(row);
        	fct.setIsNotGenerated(((Boolean) value).booleanValue());
        }
        fireTableCellUpdated(row, col);
    }

    public void upFunction(int Row) {
    	fctDefinition up, down;
        if (Row > 0) {
            up = functionList.get(Row);
            down = functionList.get(Row - 1);
            // Ranks are index plus one: for Row 3 the moved element lands at index 2 with rank 3,
            // and its neighbour at index 3 with rank 4; Row 0 does nothing.
            up.setRank(Row);
            down.setRank(Row+1);
            functionList.set(Row - 1, up);
            functionList.set(Row, down);
            fireTableDataChanged();
        }
    }
    public void downFunction(int Row) {
    	fctDefinition up, down;
        // For Row 3 the element moves to index 4 with rank 5, and its neighbour to index 3 with
        // rank 4; the last row does nothing.
        if (Row < functionList.size() - 1) {
            up = functionList.get(Row);
            down = functionList.get(Row + 1);
            up.setRank(Row+2);
            down.setRank(Row+1);
            functionList.set(Row + 1, up);
            functionList.set(Row, down);
            fireTableDataChanged();
        }
    }

    public void setFunctionList(ArrayList<fctDefinition> list) {
        // No event fires here, so the view learns of the new list only from a later call that
        // fires, such as reset.
        functionList = list;
    }

    public ArrayList<fctDefinition> getFunctionList() {
        return functionList;
    }
    
    // Sorts by IP name, keeping leading GPIO and DMA functions in place
    void reset() {
    	fctDefinition fctDefinitionGPIO;
    	fctDefinition fctDefinitionDMA;
    	// A list of zero or one element is left unsorted, but the data-changed event still fires.
    	if(functionList.size() > 1) {
    		fctDefinitionGPIO=this.getfctAt(0);
    		fctDefinitionDMA=this.getfctAt(1);
    		if(fctDefinitionGPIO.getFunctionName().contains("GPIO_") & fctDefinitionDMA.getFunctionName().contains("DMA_")) {
    			// Sorting a subList reorders that range of the backing list in place; saveOrder
    			// then renumbers from the same start, so the fixed leading rows keep their ranks.
    			sortList(functionList.subList(2, functionList.size()));
    			saveOrder(2);
    		} else if (fctDefinitionGPIO.getFunctionName().contains("GPIO_") & !fctDefinitionDMA.getFunctionName().contains("DMA_")) {
    			sortList(functionList.subList(1, functionList.size()));
    			saveOrder(1);
    		} else if (!fctDefinitionGPIO.getFunctionName().contains("GPIO_") & fctDefinitionDMA.getFunctionName().contains("DMA_")) {
    			sortList(functionList.subList(1, functionList.size()));
    			saveOrder(1);
    		} else {
    			sortList(functionList.subList(0, functionList.size()));
    			saveOrder(0);
    		}
    	}
    	fireTableDataChanged();
	}
    
    private void saveOrder(int index) {
    	fctDefinition fct;
    	for (int i = (index); i < functionList.size(); i++) {
    		fct = functionList.get(i);
    		fct.setRank(i+1);
    	}
	}

	private void sortList(List<fctDefinition> subList) {
		// Collections.sort is stable, so entries with equal IP names keep their earlier relative
		// order.
		Collections.sort(subList, new Comparator<fctDefinition>() {
            @Override
            public int compare(fctDefinition object1, fctDefinition object2) {
            	return object1.getIpName().compareTo(object2.getIpName());
            }
        });
	}
}
