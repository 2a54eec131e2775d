package wfr.com;

public interface WFRGridShowInterface {

	public abstract void setGridWidth(int i);
	
	public abstract void setGridShow(boolean b);
	
	public abstract boolean getGridShow();
	
	public abstract String getGridField();
	
	public abstract Object clone() throws CloneNotSupportedException;
	
	/**
	 * Returns the description of the field
	 * 
	 @return the description of the field
	 */

	public abstract String getDescription();
	
	/**
	 * Returns the grid width to show this entity (field/view)
	 * 
	 @return the grid width to show this entity (field/view)
	 */
	
	public abstract int getGridWidth();
}
