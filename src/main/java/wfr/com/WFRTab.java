package wfr.com;

import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Resources;

/**
 * Implements a tab for the system.
 */
public class WFRTab implements Comparable<WFRTab> {
	/** Order for the tab */
	private Integer order;
	/** Name for the tab */
	private String name;
	/** Is this tab a search tab? */
	private boolean searchTab = false;
	/** List of components in the tab */
	private List<WFRComponent> components;

	/**
	 * Gets the components in this tab
	 * 
	 * @return The components in this tab
	 */
	public List<WFRComponent> getComponents() {
		return components;
	}

	/**
	 * Adds a new WFRComponent instance to the tab
	 * 
	 * @param c
	 *            The new component to add
	 */
	public void addComponent(WFRComponent c) {
		components.add(c);
	}

	/**
	 * Creates a new tab both for search or not. The first two characters of
	 * the name give the order and the rest, from the fourth on, the name.
	 * 
	 * @param tabName
	 *            Name for the tab
	 * @param resources 
	 *            Resources used for the default name
	 * @param search
	 *            Is the tab for searching?
	 */
	public WFRTab(String tabName, Resources resources, boolean search) {
		searchTab = search;
		try {
			if (tabName != null && tabName.length() != 0) {
				name = tabName.substring(3, tabName.length()).trim();
				order = new Integer(tabName.substring(0, 2));
			}
			else {
		name = resources.getString(ExceptionMessage.LABEL_INSERT);
		order = 0;
			}
		}
		catch (Exception e) {
	name = resources.getString(ExceptionMessage.LABEL_INSERT);
	order = 0;
		}
		components = new ArrayList<WFRComponent>();
		name = name.replaceAll(a.a(""), "");
	}

	/**
	 * Compares two WFRTabs
	 * 
	 * @param tab
	 *            The WFRTab to compare
	 * @return The comparation value: -1 for before, 0 for equals, 1 for after
	 */
	public int compareTo(WFRTab tab) {
		return order.compareTo(tab.getOrder());
	}

	/**
	 * Is this tab a searchTab?
	 * 
	 * @return True if it is, false otherwise
	 */
	public boolean isSearchTab() {
		return searchTab;
	}

	public String getName() {
		return name;
	}

	public WFRTab(String tabName, Resources resources) {
		this(tabName, resources, false);
	}

	/**
	 * Obtiene el orden de la pestaña
	 * 
	 * @return Orden de la pestaña
	 */
	public Integer getOrder() {
		return order;
	}

}
