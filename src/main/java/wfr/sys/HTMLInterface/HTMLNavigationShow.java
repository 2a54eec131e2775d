package wfr.sys.HTMLInterface;

import java.sql.ResultSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface HTMLNavigationShow {
    /**
     * Método executado uma única vez antes do inicio da exibição de quaisquer resultados.
     * @throws Exception
     */
    public void showResultsTop() throws Exception ;
    /**
     * Método executado para cada linha de resultado retornada.
     * @param rs Linha de resultados na posição atual.
     * @throws Exception
     */
    public void showResult (ResultSet rs) throws Exception ;
    /**
     * Prepara o sistema para executar consultas por linha de retorno.
     * @param columns Lista de colunas a serem testadas. 
     * @param values Lista de respectivos valores de colunas de pesquisa.
     * @param mode Lista com modos de pesquisa.
     * @param caseSensitive Se a pesquisa é case-sensitive
     * @param leftRightTrim Se realiza leftRightTrim nos valores a serem pesquisado
     * @return Se os dados pesquisados existem
     * @throws Exception
     */
    public boolean searchResults(List<String> columns, List<String> values,List<String> mode,boolean caseSensitive,boolean leftRightTrim) throws  Exception;
    /**
     * Método executado uma única vez após a exibição de quaisquer resultados.
     * @throws Exception
     */
    public void showResultsDown() throws Exception;
    /**
     * Método deve ser executado após showResultsDown().
     * @param actionCode Código do elemento que causou o evento.
     * @param next Se o carregamento atual pode carregar um próximo registro.
     * @param previous Se o carregamento anterior pode carregar um anterior. 
     * @throws Exception
     */
    public void navigateResults(String actionCode, boolean next, boolean previous) throws Exception;
    /**
     * Se executado durante um "navigateResult()" will return the current ResultSet object. 
     * @throws Exception
     */
    public ResultSet getNavigationResultSet() throws Exception;
    /**
     * Request of the search being served (HTMLInterface.designComSearch sets it).
     */
    public void setHttpServletRequest(HttpServletRequest request);
}
