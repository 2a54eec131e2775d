package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Este objeto é colocado junto aos data award components,  provendo para o usuário uma forma de  percorrer os registros do banco de dados.
 */
public class HTMLNavigation {
    private boolean            first = false, previous = false, next = false, last = false;
    private String             id;
    private String             cid;
    private int                pageSize;
    private WFRData            data;
    private HTMLInterface      htmli;
    private PrintWriter        out;
    private WFRSystem          sys;
    private HTMLNavigationShow show;
    /**
     * Exibe a navegação como uma tabela comum.
     */
    public final static int    NAV_TYPE_TABLE  = 1;
    /**
     * Exibe a navegação conforme especificação do desenvolvedor, ou seja, ele
     * que sabe como a pagina deve se pertar.
     */
    public final static int    NAV_TYPE_CUST   = 3;
    /**
     * Exibe a navegação em formato XML. Usado normalmente para chamadas AJAX.
     */
    public final static int    NAV_TYPE_XML    = 2;
    private int                navType         = NAV_TYPE_TABLE;

    public boolean next() {
        return next;
    }

    public HTMLInterface getHtmli() {
        return htmli;
    }

    public void setPrintWriter(PrintWriter out) {
        this.out = out;
    }

    
    /**
     * Imprime um item de navegação no formato XML.
     */
    private void xmlNavigation(String caption, boolean disableLink) {
        String disable= "";
        if (disableLink)
            disable= a.a("");
        
        out.print(a.a("")+caption+a.a("")+disable+a.a("")+sys.getCode()+a.a("")+id+a.a("")+cid+a.a("")+caption+a.a("")+caption+a.a(""));
    }
    
    /**
     * Executa métodos de movimentação de navegação e exibe o conteúdo na página.
     * Esta rotina deve ser executada por navegações customizadas, pois os
     * próprios botões de navegação do HTML invocam este método. Caso desejado, o
     * controle de botões customizados devem usar a rotina que navega em um result set.
     */
    public void navigateResults(String code, String action, int dataSource, HttpServletRequest request) throws Exception {
        // code: the form or object whose rows are shown; action: the move sent by the navigation controls
        ResultSet result = null;

        // 1: result set do formulário; 2: result set de objeto
        if (dataSource == 1)
            result = data.getFormResultSet(code, request);
    
        if (dataSource == 2) {
                result = data.getObjectResultSet(code);
        }    
        
        if ((action.compareToIgnoreCase(a.a("")) == 0) || (action.compareToIgnoreCase(a.a("")) == 0)) {
            gotoFirstFromPage(result);
        }

        if (result != null && action.compareToIgnoreCase(a.a("")) == 0)
            result.beforeFirst();

        if (result != null && action.compareToIgnoreCase(a.a("")) == 0) {
                result.last();

                int lines = result.getRow() % pageSize;

                if (lines == 0)
                    lines = pageSize;

                result.absolute(result.getRow() - lines);
        }

        if (result != null && action.compareToIgnoreCase(a.a("")) == 0) {
            // saltando para a posição correta por ofsets
            if (result.isAfterLast())
                result.last();
            
            int lines = pageSize;
            int paginaOf = result.getRow() % lines;
            int prevOf = 2;
            if (paginaOf > 0) // se estou entre a página de um ofset anterior
                prevOf = 1;

            int absPrevious = result.getRow() - (pageSize * prevOf) - (paginaOf);

            if (absPrevious <= 0) {
                result.beforeFirst();
            } else {
                result.beforeFirst();
                result.absolute(absPrevious);
            }
        }

        try {
            if (result != null)
                first = result.isBeforeFirst() || result.isFirst();
            previous = first;
        } catch (Exception e) {
        }
        
        if (navType == NAV_TYPE_TABLE)
            out.println(a.a(""));

        show.showResultsTop();

        int counter = 0;
        try {
            while (result != null && result.next()) {
                counter++; // contador

                show.showResult(result);

                if (counter >= pageSize)
                    break;
            }
        } catch (Exception e) {
            throw e;
        }

        try {
            if (result != null) {
                next = !result.next();
                if (next == false) {
                    result.previous();
                }
            }
        } catch (Exception e) {
            next = true;
        }

        last = next;
        show.showResultsDown();

        if (navType == NAV_TYPE_TABLE) {
            if (!(first && previous && next && last)) {
                out.println(a.a(""));
                out.println(a.a(""));
                out.println("");
                designNavigation(first, previous, next, last);
                out.println("");
                out.println(a.a(""));
                out.println(a.a(""));
            }
        } else if (navType == NAV_TYPE_XML) {
            out.print(a.a(""));
            xmlNavigation (a.a(""), first);
            xmlNavigation (a.a(""), previous);
            xmlNavigation (a.a(""), next);
            xmlNavigation (a.a(""), last);
            out.print(a.a(""));
        } else if (navType == NAV_TYPE_CUST) {

        }
    }

    public void setPrevious(boolean value) {
        previous = !value;
    }

    public boolean previous() {
        return previous;
    }

    /**
     * Gera o HTML que vai ser colocado impresso na parte inferior da tabela.
     */
    private void designNavigation(boolean firstActive, boolean previousActive, boolean nextActive, boolean lastActive) throws Exception {
        out.println(a.a("")+sys+a.a("")+id+a.a("")+firstActive+a.a("")+previousActive+a.a("")
                +nextActive+a.a("")+lastActive+a.a(""));
    }

    /**
     * Garante que o registro está na primeira posição da página. Exemplo: página 02, pos = 17 -> vai para pos = 16. 
     */
    public void gotoFirstFromPage(ResultSet result) {
        int pos = -10;

        try {
            if (result != null) {
                if (result.isAfterLast())
                    result.last();

                if (result.isBeforeFirst())
                    pos = -1;
                else if (result.isAfterLast())
                    pos = -9;
                else
                    pos = result.getRow();

                if (pos > 0) {
                    int lines = result.getRow() % pageSize;

                    int page = (result.getRow() / pageSize);

                    if (lines == 0)
                        page--;

                    if (page == 0)
                        result.beforeFirst();
                    else
                        result.absolute(page * pageSize);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Especifica o formato de exibiçao da navegação entre os resultados. Se não
     * especificar o formato automaticamente é exibido no formato de tabela HTML.
     */
    public void setNavigationType(int navType) {
        this.navType = navType;
    }

    /**
     * Determina qual será a classe responsável por exibir os resultados de pesquisa no HTML.
     */
    public HTMLNavigation(HTMLInterface htmli, HTMLNavigationShow show, int pageSize, WFRData data, WFRSystem sys, Object refParent, ResultSet ofRS,
            String ofSource, PrintWriter out) throws Exception {
        this.htmli = htmli;
        this.data = data;
        this.sys = sys;
        this.show = show;
        this.out = out;

        this.pageSize = pageSize;

        if (ofSource.length() == 0)
            ofSource = a.a("");

        if (refParent instanceof WFRForm) {
            id = String.valueOf(((WFRForm) refParent).getCode());
            cid = "";
        } else {
            id = String.valueOf(((WFRComponent) refParent).getForm().getCode());
            cid = String.valueOf(((WFRComponent) refParent).getCode());
        }
    }

    public void setNext(boolean value) {
        next = !value;
    }

    public boolean first() {
        return first;
    }

    public void setLast(boolean value) {
        last = !value;
    }

    public void setFirst(boolean value) {
        first = !value;
    }

    public boolean last() {
        return last;
    }

}
