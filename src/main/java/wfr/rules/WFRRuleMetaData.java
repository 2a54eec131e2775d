/*
 * Holds a rule's parameter types in declaration order plus its return type, each resolved from a
 * type name through WFRRuleType.get; position i lines up with the rule's i-th input name.
 */
package wfr.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe usada para armazenar informacoes sobre um Rule
 */
public class WFRRuleMetaData {
	private List<WFRRuleType> types = new ArrayList();
	private WFRRuleType returnType;
	
	public void add(String type) {
		types.add(WFRRuleType.get(type));
	}
	
	public void setReturnType(String type) {
		returnType = WFRRuleType.get(type);
	}
	
	public WFRRuleType getReturnType() {
		return returnType;
	}
	
	public WFRRuleType get(int pos) {
		return types.get(pos);
	}
	
	public int size() {
		return types.size();
	}
}
