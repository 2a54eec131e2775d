/*
 * Holds the data for one shortcut button shown on the application's first screen: image,
 * description, position, type, code and link, plus whether it is for managers only. equals and
 * hashCode rely on id alone. getLinkByForm and getLinkByReport build a call string from the type's
 * function, an escape character, the code, and either the form's width and height or the report's
 * name. Both link builders need the type to be set first.
 */
package wfr.com;

import java.io.Serializable;

import unnamed.a;

/**
 * 
 * Descreve uma função de um botões que ficarão na primeira tela da aplicação 
 */
public class WFRShortcut implements Serializable{
	
	private static final long serialVersionUID = -6789859688458871934L;

	public void setImageSource(String imageSource) {
		this.imageSource = imageSource;
	}

	public void setForManager(boolean forManager) {
		this.forManager = forManager;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPositionTop(String positionTop) {
		this.positionTop = positionTop;
	}

	private String imageSource;
	private String description;
	private WFRShortcutType type;
	private String code;
	private String link;
	private String positionTop;
	private String positionLeft;
	private String id;
	/**
	 * Shortcuts default to manager-only until setForManager(false) is called.
	 */
	private boolean forManager = true;
	
	public String getCode() {
		return code;
	}

	public void setType(WFRShortcutType type) {
		this.type = type;
	}

	public String getPositionTop() {
		return positionTop;
	}

	public String getDescription() {
		return description;
	}
	
	@Override
	public boolean equals( Object pObj ){
		boolean result = false;
		if(this == pObj) {
			result = true;
		} else if(pObj instanceof WFRShortcut){
			WFRShortcut vCasted = (WFRShortcut)pObj;
			// A null or empty id on either side makes two distinct instances unequal, even when
			// both ids are empty.
			if(this.getId() != null && !this.getId().equals("") 
					&& vCasted.getId() != null && !vCasted.getId().equals("") ){
				result = this.getId().equals(vCasted.getId());
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since objects that are equal share a non-empty id. A null id
		// gives 0, as does an empty one.
		return (getId() != null) ? getId().hashCode() : 0;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Throws when the type is unset, because getType() returns null.
	 */
	public String getLinkByForm(String pEscapeChar, WFRForm pForm) throws Exception {
		return getType().getFunction() + a.a("") + pEscapeChar + a.a("") + getCode() + a.a("") 
				+ pForm.getWidth() + a.a("") + pForm.getHeight() + a.a("");
	}

	public WFRShortcutType getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getPositionLeft() {
		return positionLeft;
	}

	public String getLink() {
		return link;
	}

	public void setPositionLeft(String positionLeft) {
		this.positionLeft = positionLeft;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return true para atalhos somente para o gerente
	 */
	public boolean isForManager() {
		return forManager;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Lists the fields in a fixed order; type and code are not included.
		sb.append(a.a("")).append(getId());
		sb.append(a.a("")).append(getDescription());
		sb.append(a.a("")).append(getImageSource());
		sb.append(a.a("")).append(getLink());
		sb.append(a.a("")).append(getPositionLeft());
		sb.append(a.a("")).append(getPositionTop());
		sb.append(a.a("")).append(isForManager());
		return sb.toString();
	}

	public String getLinkByReport(String pEscapeChar, WFRReport pReport) throws Exception {
		return getType().getFunction() + a.a("") + pEscapeChar + a.a("") + getCode() 
				+ a.a("") + pReport.getName() + a.a("");
	}

	public void setCode(String newCode) {
		this.code = newCode;
	}

	public String getImageSource() {
		return imageSource;
	}
	
}
