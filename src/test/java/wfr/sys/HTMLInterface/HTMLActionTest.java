/*
 * Checks how HTMLAction turns a component's event actions into script calls. The component is a
 * dynamic proxy that answers only getAllActions. Only EXECUTE_RULE entries give an
 * executeEventRule call, built from the system code, the event name and the pass set by
 * setExecuteRuleType.
 */
package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import wfr.com.ActionType;
import wfr.com.ComponentInterface;
import wfr.com.UnloadedTestSystem;
import wfr.com.WFRAction;
import wfr.com.WebrunProperties;
import wfr.rules.WFRAvailableRuleType;

public class HTMLActionTest {

	/**
	 * Every ComponentInterface method but getAllActions returns null, so the map is all HTMLAction
	 * can see. The test later changes it through the same reference.
	 */
	private static ComponentInterface owner(final Map<String, List<WFRAction>> actions) {
		return (ComponentInterface) Proxy.newProxyInstance(HTMLActionTest.class.getClassLoader(),
				new Class<?>[] { ComponentInterface.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getAllActions") ? actions : null;
					}
				});
	}

	/**
	 * Only the rule actions of the event become calls, each naming its event and
	 * place so the server runs that rule, in the pass the form asks for.
	 */
	@Test
	public void ruleActionsOfAnEventBecomeCallsOfThatRule() throws Exception {
		Map<String, List<WFRAction>> actions = new HashMap<String, List<WFRAction>>();
		actions.put("click", Arrays.asList(new WFRAction(ActionType.UNKNOW, "click", new WebrunProperties()),
				new WFRAction(ActionType.EXECUTE_RULE, "click", new WebrunProperties())));
		// Of the two click actions only the EXECUTE_RULE one is expected to become a call; the
		// UNKNOW one gives nothing.
		HTMLAction action = new HTMLAction(null, new UnloadedTestSystem("ABC1"), owner(actions), null, null);

		// The last argument is the pass: 0 before any setExecuteRuleType and 1 after
		// setExecuteRuleType(1).
		assertEquals(Arrays.asList("executeEventRule('ABC1', '', '', 'click', 1, 0);"), action.getAction("click", WFRAvailableRuleType.JS));
		action.setExecuteRuleType(1);
		assertEquals(Arrays.asList("executeEventRule('ABC1', '', '', 'click', 1, 1);"), action.getAction("click"));
		assertTrue(action.getAction("change").isEmpty());
		assertTrue(action.hasRuleAction());

		// Replacing the list leaves no rule action, and hasRuleAction reads the map again rather
		// than a stored answer.
		actions.put("click", Arrays.asList(new WFRAction(ActionType.UNKNOW, "click", new WebrunProperties())));
		assertFalse(action.hasRuleAction());
	}
}
