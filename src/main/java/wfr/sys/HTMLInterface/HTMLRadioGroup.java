/*
 * Writes a radio group component as a JavaScript object instead of HTML markup. designJsObject
 * prints one call carrying the component's codes, position, size, description and current value,
 * then two parallel lists built from the LISTA captions and VALORES values, and then a second line
 * with the column count. innerHTML adds only the current value, and only for components bound to
 * the database. getShowValue walks the same two properties in step to turn a stored value back
 * into its caption.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

/**
 * IMPLEMENTADA SOBRESCREVENDO A FUNCIONALIDADE DAS ROTINAS PADRÃO DE JAVASCRIPT
 * UTILIZADOS PELO OBJETO HTML ELEMENT.
 */
public class HTMLRadioGroup extends HTMLElement
{
    private static final long serialVersionUID = -3448526679425629566L;

    /**
     * Constroi o objeto em javascript ao invéz de utilizar HTML.
     */
    @Override
    public void designJsObject() throws Exception
    {
        StringBuilder sb= new StringBuilder();

        // The values are joined with fixed text pieces between them, so the order of these appends
        // sets the order of the fields in the printed script.
        sb.append(a.a(""))
            .append(component.getCode())
            .append(a.a(""))
            .append(getClass().getSimpleName())
            .append(a.a(""));
        sb.append(component.getForm().getSystem().getCode())
            .append(a.a(""));
        sb.append(component.getForm().getCode())
            .append(a.a(""));
        sb.append(component.getCode())
            .append(a.a(""));
        sb.append(getX())
            .append(a.a(""));
        sb.append(getY())
            .append(a.a(""));
        sb.append(getWidth())
            .append(a.a(""));
        sb.append(getHeight())
            .append(a.a(""));
        sb.append(Functions.stringToJs(component.getDescription()))
            .append(a.a(""));
        sb.append(getJsValue())
            .append(a.a(""));
        
        // colocar de forma correta os dados do rádio
        String list   = component.getProperty(ComponentProperty.LISTA).trim().replaceAll(a.a(""),"\n"); 
        // Both properties are changed to newline-separated text so the tokenizers below split on
        // newlines; StringTokenizer skips empty tokens, so blank lines add no radio item.
        String values = component.getProperty(ComponentProperty.VALORES).trim().replaceAll(a.a(""),"\n");

        StringTokenizer sListas  = new StringTokenizer(list,"\n");
        StringTokenizer sValores = new StringTokenizer(values,"\n");

        StringBuilder    sReturnList = new StringBuilder();
        StringBuilder    sReturnVals = new StringBuilder();
        
        sReturnList.append("");
        sReturnVals.append("");

        // Captions and values are paired by position: each caption uses one value token, so
        // VALORES needs at least as many entries as LISTA, or nextToken throws
        // NoSuchElementException; extra values are ignored.
        while (sListas.hasMoreTokens())
        {
            // coloca os valores na list
            String item = sListas.nextToken().trim();
                //traduzindo
            item =  Functions.translate(item, component.getForm(), sys.getApplicationResources());

            sReturnList.append(a.a(""))
                .append(Functions.stringToJs(item))
                .append(a.a(""));
            // coloca os valores de valor 
            sReturnVals.append(a.a(""))
                .append(Functions.stringToJs(sValores.nextToken().trim()))
                .append(a.a(""));

            // coloca o novo token formatado na string
            if (sListas.hasMoreTokens())
            {
                // The separator goes only between items, so with captions Yes and No it is written
                // once and never after the last item.
                sReturnList.append(a.a(""));
                sReturnVals.append(a.a(""));
            }
        }
        sReturnList.append(a.a(""));
        sReturnVals.append(a.a(""));

        sb.append(sReturnList).append(a.a(""));
        sb.append(sReturnVals).append(a.a(""));

        out.println(sb);

        int cols;
        // An empty property gives one column and a value of zero or less is raised to one, so "3"
        // gives 3 and "0" gives 1; text that is not a number makes parseInt throw
        // NumberFormatException.
        String sCols = component.getProperty(ComponentProperty.QTDE_COLUNAS);
        if (sCols.length() > 0)
            cols = Integer.parseInt(sCols);
        else
            cols = 1;

        if (cols <= 0)
            cols = 1;

        out.println(a.a("")+component.getCode()+a.a("")+cols+a.a(""));
    }

    public HTMLRadioGroup(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception
    {
        super(htmli,data,sys,com,rs,out);
    }

    /**
     * HTML interno ao objeto: quando ligado ao banco, escreve apenas o valor atual.
     */
    @Override
    public void innerHTML(WFRPrintWriter writer, String value) throws Exception
    {
        // A component not bound to the database writes nothing here.
        if (component.isDBAware())
            out.println(a.a("")+component.getCode()+a.a("")+getJsValue()+a.a(""));
    }

    @Override
    public String getShowValue ()
    {
        String value = getValue();

        // procurando o valor
        String list     = component.getProperty(ComponentProperty.LISTA);
        String sValues  = component.getProperty(ComponentProperty.VALORES); 

        list    = list.replaceAll(a.a(""),"\n");
        sValues = sValues.replaceAll(a.a(""),"\n");

        StringTokenizer sList  = new StringTokenizer(list,"\n");
        StringTokenizer sVals = new StringTokenizer(sValues,"\n");

        String sAtual= "";
        String show  = "";

        // The loop stops at the first value equal to the stored one. With values A,B, captions
        // Yes,No and stored value B, it returns No.
        while (sList.hasMoreTokens())
        {
            // coloca os valores na list
            sAtual = sVals.nextToken().trim();
            show   = sList.nextToken().trim();

            if (sAtual.compareTo(value)==0)
                break;
        }

        // When no pair matched, or both lists are empty, the result is the empty string and not
        // the last caption read.
        return sAtual.equals(value) ? show : "";
    }
}
