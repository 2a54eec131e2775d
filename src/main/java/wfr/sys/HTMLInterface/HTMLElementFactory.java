/*
 * Builds the element that writes a component on the page by the component's kind, and turns a kind
 * into a name a reader can use in messages. getInstance switches on the kind code. For a kind it
 * does not list, it checks whether some chart on the same form names the component in SERIES. If
 * so, the component becomes a series element; otherwise the result is null. Both methods are
 * static and the class is never instantiated.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.util.Resources;

/**
 * Makes the element that writes a component on the page, by the component's kind
 * ({@link WFRComponent#getType()}, the constants of {@link HTMLElement}).
 */
public class HTMLElementFactory {

    /**
     * The private constructor keeps the class to its static methods.
     */
    private HTMLElementFactory() {
    }

    /**
     * @return the element of the component, or null for a kind that has no element
     */
    public static HTMLElement getInstance(HTMLInterface htmli, WFRData data, WFRComponent com, WFRSystem sys, ResultSet rs, PrintWriter out) throws Exception {
        // BUTTON, LABEL, IMAGE and BEVEL have no case here, so they fall to the default branch.
        // They get an element only if a chart names them as a series, so callers must be ready for
        // null.
        switch (com.getType()) {
            case HTMLElement.EDIT:
                return new HTMLEdit(htmli, data, sys, com, rs, out);
            case HTMLElement.COMBOBOX:
                return new HTMLComboBox(htmli, data, sys, com, rs, out);
            case HTMLElement.LOOKUP:
                return new HTMLLookup(htmli, data, sys, com, rs, out);
            case HTMLElement.MEMO:
                return new HTMLMemo(htmli, data, sys, com, rs, out);
            case HTMLElement.CHECKBOX:
                return new HTMLCheckbox(htmli, data, sys, com, rs, out);
            case HTMLElement.RADIOGROUP:
                return new HTMLRadioGroup(htmli, data, sys, com, rs, out);
            case HTMLElement.DUALLIST:
                return new HTMLDualList(htmli, data, sys, com, rs, out);
            case HTMLElement.DETAILPANEL:
                return new HTMLDetailPanel(htmli, data, sys, com, rs, out);
            case HTMLElement.GRID:
                return new HTMLGrid(htmli, data, sys, com, rs, out);
            case HTMLElement.CHART:
                return new HTMLChart(htmli, data, sys, com, rs, out);
            case HTMLElement.HIDDEN:
                // The hidden case goes through the public getHiddenInstance, which makes an
                // HTMLHidden for a component of any kind.
                return getHiddenInstance(htmli, data, com, sys, rs, out);
            case HTMLElement.TREEVIEWLEVEL:
                return new HTMLTreeview(htmli, data, sys, com, rs, out);
            default:
                // Reached by every kind not listed above; the form scan runs once for each such
                // component.
                if (isSerie(com)) {
                    return new HTMLSerie(htmli, data, sys, com, rs, out);
                }
                return null;
        }
    }

    public static HTMLHidden getHiddenInstance(HTMLInterface htmli, WFRData data, WFRComponent com, WFRSystem sys, ResultSet rs, PrintWriter out) throws Exception {
        return new HTMLHidden(htmli, data, sys, com, rs, out);
    }

    /**
     * A series is a component that a chart of its form names in SERIES (the test HTMLSerie makes too).
     */
    private static boolean isSerie(WFRComponent com) {
        // Every component of the same form is checked. The cast assumes getAllComponents holds
        // only WFRComponent items; any other item throws ClassCastException.
        for (Object item : com.getForm().getAllComponents()) {
            WFRComponent c = (WFRComponent) item;
            // The test is a substring match on the SERIES text. For example, a component named S1
            // also matches a chart whose SERIES is "S10;S11".
            if (c.getType() == HTMLElement.CHART && c.getProperty(ComponentProperty.SERIES).contains(com.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The kind of the component, as a reader names it (for error messages).
     */
    public static String getComponentName(WFRComponent com, Resources resources) {
        // The names are fixed English text. Any kind not listed falls back to its code turned into
        // text with String.valueOf.
        switch (com.getType()) {
            case HTMLElement.BUTTON:
                return "Button";
            case HTMLElement.EDIT:
                return "Edit";
            case HTMLElement.LABEL:
                return "Label";
            case HTMLElement.COMBOBOX:
                return "Combo box";
            case HTMLElement.LOOKUP:
                return "Lookup";
            case HTMLElement.MEMO:
                return "Memo";
            case HTMLElement.IMAGE:
                return "Image";
            case HTMLElement.CHECKBOX:
                return "Check box";
            case HTMLElement.RADIOGROUP:
                return "Radio group";
            case HTMLElement.DUALLIST:
                return "Dual list";
            case HTMLElement.DETAILPANEL:
                return "Detail panel";
            case HTMLElement.GRID:
                return "Grid";
            case HTMLElement.CHART:
                return "Chart";
            case HTMLElement.HIDDEN:
                return "Hidden field";
            case HTMLElement.BEVEL:
                return "Bevel";
            case HTMLElement.TREEVIEWLEVEL:
                return "Tree view level";
            default:
                return String.valueOf(com.getType());
        }
    }
}
