/*
 * Shows another form inside a parent form as a detail panel, with the detail rows filtered by the
 * parent's current row. The panel owns one HTMLForm built by createForm. That form's filter comes
 * from parsing the PARAMETROS property against the parent result set, and the form's result set is
 * registered in WFRData under the form's code. Navigation, edit, insert, post, delete, cancel and
 * rendering calls on the panel are passed to that form or to each of its elements. Most of these
 * calls first run init(), which reuses the existing form, or initAll(), which always builds a new
 * form with events disabled. checkMode keeps the detail in step with the parent, putting it into
 * edit or insert when the parent is in edit or insert and the detail is still browsing.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;

public class HTMLDetailPanel extends HTMLElement
{
    private static final long serialVersionUID = -6551700920328434132L;
    /**
     * True only while PARAMETROS is non-empty. Most operations do nothing without it, because
     * there is no way to link detail rows to the parent row.
     */
    private boolean hasParams;
    /**
     * Set by post when it deletes instead of posting. end() reads it to call endDelete rather than
     * end on the detail form.
     */
    private boolean deleted = false;
    
    /**
     * The embedded detail form. It is null until createForm runs, so the setters check for null
     * before passing values on.
     */
    private HTMLForm form;
    public void refresh()
        throws Exception
    {
        // Closing the stored form and object result sets first makes initAll open fresh ones, so
        // rows changed elsewhere are read again.
        if (com.hasFormReference())
        {
          data.closeFormResultSet(com.getProperty(ComponentProperty.CODIGO_FORM), null);
          data.closeObjectResultSet(com);
          initAll();
          if (data.isInEdit(rs))
              edit();
          innerHTML(new WFRPrintWriter(out), "");
        }
    }

    public boolean setValue(String fieldName, String value)
        throws Exception
    {
        // Only fields named in the parent-link criteria are written, and only while the parent row
        // has data.
        if ((hasParams) && (rs != null) && data.hasData(rs) && new Criteria(com.getProperty(ComponentProperty.PARAMETROS)).hasValue(fieldName))
        {
            // A null value is read as "" so the comparison after the write cannot throw. The
            // return value is true when the stored value changed.
            String currentValue = rs.getString(fieldName);
            if (currentValue == null)
                currentValue = "";
            super.setValue(fieldName, value);
            return !currentValue.equals(rs.getString(fieldName));
        }
        return false;
    }

    public void include(boolean noAction)
        throws Exception
    {
        initAll();
        
        // Inserts a detail row only once per insert cycle (includeMode) and only when the detail
        // has no rows yet. The filter is recomputed from the current parent row first, so the new
        // row gets the link values.
        if (hasParams && !includeMode && !data.hasData(form.getResultSet()))
        {
            form.setFormFilter(data.parseMasterDetail(rs, com.getProperty(ComponentProperty.PARAMETROS), request));
            includeMode = true;
            form.include(noAction);
        }
    }

    public void designJsInit(String gridId)
        throws Exception
    {
        form.setAccess(parentForm.getAccess());
        form.createElements();
        form.setOffSetTop(this.top + com.getY());
        form.setOffSetLeft(this.left + com.getX());
        for (Iterator iterator = form.getElements().iterator(); iterator.hasNext();)
        {
            HTMLElement el = (HTMLElement) iterator.next();
            el.setReport(report);
            // Puts each element above the panel: a panel z-index of 5 and an element z-index of 2
            // give 5 + 2 + 1 = 8.
            el.setZIndex(getZIndex() + el.getZIndex() + 1);
        }

        form.designJsComponents(a.a("") + com.getCode(), tabable);
        out.println(a.a("") + com.getCode() + a.a("") + gridId + a.a("") + tabable + a.a(""));
    }

    public void post(boolean updateRel, boolean validarCampos, int sequencia, WFRForm userForm)
        throws Exception
    {
        init();
        if (hasParams)
        {
            // Deletes the detail instead of saving it when the request flags this component and
            // either the component property or the system advanced property allows deletion.
            if ((request != null) && a.a("").equals(request.getParameter(a.a("") + com.getCode())) && (com.getPropertyAsBool(ComponentProperty.EXCLUIR_SE_INVISIVEL) || Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""), (sys.isLegacy() ? "" : "")))))
            {
                form.delete(updateRel, new Int(sequencia), userForm, false);
                deleted = true;
            } else
            {
                form.postUpdates(updateRel, validarCampos, sequencia, userForm, false, false);
            }
            // Posting ends the insert cycle, so a later include() may insert again.
            includeMode = false;
        }
    }

    public int getWidth()
    {
        // Reports one pixel less than the component's own width. getHeight does the same for
        // height.
        return com.getWidth() - 1;
    }

    /**
     * The div is also pushed to every element of the detail form, which builds the elements first
     * if needed.
     */
    protected void setDiv(String d)
        throws Exception
    {
        div = d;
        if (form != null)
        {
            form.createElements();
            java.util.List elements = form.getElements();
            if (elements != null)
            {
                for (Iterator iterator = elements.iterator(); iterator.hasNext();)
                    ((HTMLElement) iterator.next()).setDiv(d);

            }
        }
    }

    public ResultSetProperties getParentResultSetPropertis()
    {
        return data.getResultSetProperties(rs);
    }

    public HTMLForm getCreationForm()
    {
        return form;
    }

    private void initAll()
        throws Exception
    {
        // Unlike init(), this always rebuilds the form: createForm(true) replaces any existing
        // HTMLForm.
        hasParams = com.getProperty(ComponentProperty.PARAMETROS).length() > 0;
        createForm(true);
    }

    public void first()
        throws Exception
    {
        initAll();
        form.createElements();
        for (Iterator iterator = form.getElements().iterator(); iterator.hasNext();)
        {
            HTMLElement el = (HTMLElement) iterator.next();
            el.first();
        }

    }

    public void next()
        throws Exception
    {
        initAll();
        form.createElements();
        for (Iterator iterator = form.getElements().iterator(); iterator.hasNext();)
        {
            HTMLElement el = (HTMLElement) iterator.next();
            el.next();
        }

    }

    public void designJsObject()
        throws Exception
    {
        initAll();
        if (!com.hasFormReference())
            throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_FORM);
        StringBuilder appendFormulario = new StringBuilder();
        form.addFormLoadInformations();
        appendFormulario.append(a.a("")).append(com.getCode()).append(a.a("")).append(getClass().getSimpleName()).append(a.a("")).append(com.getForm().getSystem().getCode()).append(a.a("")).append(com.getForm().getCode()).append(a.a("")).append(com.getCode()).append(a.a("")).append(getX()).append(a.a("")).append(getY()).append(a.a("")).append(getWidth()).append(a.a("")).append(getHeight()).append(a.a("")).append(Functions.stringToJs(com.getDescription())).append(a.a("")).append(getJsShowValue()).append(a.a("")).append(a.a(""));
        out.println(appendFormulario);
    }

    /**
     * Registers the detail form as a child of the parent and copies the parent's access rights.
     * Any failure while setting access is ignored, so the form keeps its previous access.
     */
    public void setParentForm(HTMLForm f)
    {
        parentForm = f;
        if (form != null)
        {
            parentForm.addChild(form);
            try
            {
                form.setAccess(parentForm.getAccess());
            }
            catch (Exception exception)
            {
            }
        }
    }

    /**
     * The panel holds no single value of its own, so a plain value write never reports a change.
     */
    public boolean setValue(String value)
        throws Exception
    {
        return false;
    }

    public void end()
        throws Exception
    {
        init();
        if (hasParams)
            if (deleted)
                form.endDelete();
            else
                form.end();
    }

    public void absolute(int row)
        throws Exception
    {
        // Row positioning reaches the detail elements only while the parent result set is
        // browsing.
        if (data.isBrowse(rs))
        {
            initAll();
            form.createElements();
            for (Iterator iterator = form.getElements().iterator(); iterator.hasNext();)
            {
                HTMLElement el = (HTMLElement) iterator.next();
                el.absolute(row);
            }

        }
    }

    public int getHeight()
    {
        return com.getHeight() - 1;
    }

    public HTMLDetailPanel(HTMLInterface currentHTMLI, WFRData currentWFRData, WFRSystem currentSystem, WFRComponent currentComponent, ResultSet currentRS, PrintWriter currentOut)
        throws Exception
    {
        super(currentHTMLI, currentWFRData, currentSystem, currentComponent, currentRS, currentOut);
        // Starts as true until init or initAll reads the real PARAMETROS value.
        hasParams = true;
    }

    public void error()
        throws Exception
    {
        init();
        form.error();
    }

    public void setHttpServletResponse(HttpServletResponse r)
    {
        response = r;
        if (form != null)
            form.setHttpServletResponse(response);
    }

    public void previous()
        throws Exception
    {
        initAll();
        form.createElements();
        for (Iterator iterator = form.getElements().iterator(); iterator.hasNext();)
        {
            HTMLElement el = (HTMLElement) iterator.next();
            el.previous();
        }

    }

    public void delete(boolean updateRel, Int sequencia, WFRForm userForm)
        throws Exception
    {
        init();
        if (hasParams)
            form.delete(updateRel, sequencia, userForm, false);
    }

    public void setHttpServletRequest(HttpServletRequest r)
    {
        request = r;
        if (form != null)
            form.setHttpServletRequest(r);
    }

    public void setOffSetLeft(int offset)
    {
        left = offset;
        if (form != null)
            form.setOffSetLeft(left + com.getX());
    }

    public void last()
        throws Exception
    {
        initAll();
        form.createElements();
        for (Iterator iterator = form.getElements().iterator(); iterator.hasNext();)
        {
            HTMLElement el = (HTMLElement) iterator.next();
            el.last();
        }

    }

    /**
     * Collects into a new list: the panel's own errors, then the detail form's errors, then each
     * element's errors in element order.
     */
    public List getErrors()
    {
        ArrayList errorList = new ArrayList();
        errorList.addAll(errors);
        if (form != null)
        {
            List elements = form.getElements();
            errorList.addAll(form.getErrors());
            if (elements != null)
            {
                int index = 0;
                for (; index < elements.size(); index++)
                    errorList.addAll(((HTMLElement) elements.get(index)).getErrors());

            }
        }
        return errorList;
    }

    public void init()
        throws Exception
    {
        hasParams = com.getProperty(ComponentProperty.PARAMETROS).length() > 0;
        createForm(false);
    }

    /**
     * If the parent row already exists and has data but the detail has no row, editing becomes an
     * insert of the first detail row. Otherwise the detail form enters edit mode.
     */
    public void edit()
        throws Exception
    {
        initAll();
        if (hasParams)
            if (!data.isInInsert(rs) && data.hasData(rs) && !data.hasData(form.getResultSet()))
                include(true);
            else
                form.edit();
    }

    /**
     * With disableEvents false, an existing form is kept. With disableEvents true, a new form is
     * built whose event flag is the negation, that is, false.
     */
    private void createForm(boolean disableEvents)
        throws Exception
    {
        
        if (com.hasFormReference())
        {
            Criteria parametros = null;
            if (hasParams)
                parametros = data.parseMasterDetail(rs, com.getProperty(ComponentProperty.PARAMETROS), request);
            if ((form == null) || disableEvents)
                form = new HTMLForm(htmli, sys, com.getProperty(ComponentProperty.CODIGO_FORM), com.getCodeStr(), data, out, parametros, !disableEvents, request);
            // Makes the detail result set findable through WFRData under the detail form's code.
            // refresh() closes it through this same mapping.
            data.setFormResultSet(form.getWFRForm().getCodeStr(), form.getResultSet());
            form.setOffSetTop(this.top + com.getY());
            // Form offsets are the panel offset plus the component position: a panel top of 100
            // and a component y of 20 place the form at 120.
            form.setOffSetLeft(this.left + com.getX());
            form.setHttpServletRequest(request);
            // Resyncs includeMode with the new form, so a form that is already inserting is not
            // inserted into again.
            includeMode = data.isInInsert(form.getResultSet());
        }
    }

    public void endDelete()
        throws Exception
    {
        init();
        if (hasParams)
        {
            form.endDelete();
            // Rebuilds the form after the delete so later calls see the current detail rows.
            initAll();
        }
    }

    public void startModify()
        throws Exception
    {
        init();
        if (hasParams)
            form.startModify();
    }

    public void cancel()
        throws Exception
    {
        init();
        if (hasParams)
        {
            initAll();
            // initAll runs before cancelling so the cancel applies to a freshly built form for the
            // current parent row.
            form.cancelUpdates(true, false);
            includeMode = false;
        }
    }

    private void checkMode()
        throws Exception
    {
        ResultSetProperties props = getParentResultSetPropertis();
        if (props.isInEditMode() && form.isInBrowseMode())
            edit();
        if (props.isInIncludeMode() && form.isInBrowseMode())
            include(true);
    }

    public void innerHTML(WFRPrintWriter writer, String prefix)
        throws Exception
    {
        // An empty prefix means a full render and rebuilds the form. A non-empty prefix only
        // creates the form if it does not exist yet.
        if (prefix.length() == 0)
            initAll();
        else if (form == null)
            init();
        checkMode();
        form.createElements();
        WFRPrintWriter elementWriter;
        for (int index = 0; index < form.getElements().size(); index++)
        {
            HTMLElement el = form.getElements().get(index);
            elementWriter = new WFRPrintWriter(out);
            // While the detail is inserting and the prefix matches a particular value, each
            // element is given a different prefix instead of the one passed in.
            if (data.isInInsert(form.getResultSet()) && a.a("").equals(prefix))
                el.innerHTML(elementWriter, a.a(""));
            else
                el.innerHTML(elementWriter, prefix);
        }

    }

    public void setOffSetTop(int offset)
    {
        top = offset;
        if (form != null)
            form.setOffSetTop(this.top + com.getY());
    }
  }
