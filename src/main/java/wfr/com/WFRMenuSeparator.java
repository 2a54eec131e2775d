package wfr.com;

/**
 * Separador de menu: um item sem formulário e sem submenus.
 *
 * Menu separator: an item with no form and no sub-menus.
 */
public class WFRMenuSeparator extends WFRMenu {

	public WFRMenuSeparator() {
		super();
	}

	public WFRMenuSeparator(WFRSystem system, String code) {
		super(system);
		this.code = code;
	}
}
