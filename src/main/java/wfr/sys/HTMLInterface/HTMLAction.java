package wfr.sys.HTMLInterface;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wfr.com.ActionType;
import wfr.com.ComponentInterface;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.rules.WFRAvailableRuleType;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * The client statements of the actions an owner (a component, a form or the
 * system) has for an event. A rule action (ActionType.EXECUTE_RULE, code 12, the
 * code HTMLForm and HTMLInterface test) becomes a call that asks the server to run the rule of that
 * event of that owner, which HTMLInterface.executeRule(ComponentInterface, event, ...) does.
 */
public class HTMLAction implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Rule pass of an ordinary event. */
    public static final int DEFAULT_EXECUTE_RULE_TYPE = 0;

    private transient WFRSystem sys;
    private transient ComponentInterface owner;
    private int executeRuleType = DEFAULT_EXECUTE_RULE_TYPE;

    public HTMLAction(WFRData data, WFRSystem sys, ComponentInterface owner, ResultSet rs, HTMLElement element) {
        this.sys = sys;
        this.owner = owner;
    }

    /**
     * @param type the pass of the rules to run (1: the second pass when a form starts)
     */
    public void setExecuteRuleType(int type) {
        this.executeRuleType = type;
    }

    public void setExecuteRuleTypeAsDefault() {
        this.executeRuleType = DEFAULT_EXECUTE_RULE_TYPE;
    }

    /**
     * @return the statements of the event's actions (empty when there are none)
     */
    public List<String> getAction(String event) {
        return getAction(event, null);
    }

    /**
     * @return the statements of the event's rule actions: each asks the server to
     *         run the rule, whatever the type asked for
     */
    public List<String> getAction(String event, WFRAvailableRuleType type) {
        List<String> statements = new ArrayList<String>();
        List<WFRAction> actions = getActions(event);
        for (int i = 0; i < actions.size(); i++) {
            WFRAction action = actions.get(i);
            if (action.getCode() == ActionType.EXECUTE_RULE.getCode()) {
                statements.add("executeEventRule('" + Functions.stringToJs(sys.getCode()) + "', '" + formCode() + "', '"
                        + ownerCode() + "', '" + Functions.stringToJs(event) + "', " + i + ", " + executeRuleType + ");");
            }
        }
        return statements;
    }

    /**
     * @return whether any event of the owner runs a rule
     */
    public boolean hasRuleAction() {
        Map<String, List<WFRAction>> all = (owner == null) ? null : owner.getAllActions();
        if (all != null) {
            for (List<WFRAction> list : all.values()) {
                if (list == null) {
                    continue;
                }
                for (WFRAction action : list) {
                    if (action.getCode() == ActionType.EXECUTE_RULE.getCode()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private List<WFRAction> getActions(String event) {
        Map<String, List<WFRAction>> all = (owner == null) ? null : owner.getAllActions();
        List<WFRAction> actions = (all == null) ? null : all.get(event);
        return (actions == null) ? new ArrayList<WFRAction>() : actions;
    }

    private String formCode() {
        if (owner instanceof WFRForm) {
            return ((WFRForm) owner).getCodeStr();
        }
        WFRForm form = (owner == null) ? null : owner.getForm();
        return (form == null) ? "" : form.getCodeStr();
    }

    private String ownerCode() {
        return (owner instanceof WFRComponent) ? ((WFRComponent) owner).getCodeStr() : "";
    }
}
