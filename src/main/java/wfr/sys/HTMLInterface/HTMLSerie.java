/*
 * Builds one chart series for a form's chart component and fills it with data. designSerie picks a
 * TeeChart series class from the configured chart type and calls the overloaded fillChart, which
 * chains the matching setSeriesProperties and plotChart; every specialised setter ends in the
 * generic Series setter. Points come either from the component's SQL query (getResultset) or from
 * a flow rule run by executeGetDataListRule, whose map or list result getSeriesResultSet turns
 * into a row set. The SQL plotting path reads htmlChart, so it must be set first, and innerHTML
 * renders the enclosing chart at most once per request through a request attribute.
 */
package wfr.sys.HTMLInterface;

import com.steema.teechart.DateTime;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.DashStyle;
import com.steema.teechart.styles.Area;
import com.steema.teechart.styles.Bar;
import com.steema.teechart.styles.FastLine;
import com.steema.teechart.styles.Gantt;
import com.steema.teechart.styles.HorizArea;
import com.steema.teechart.styles.HorizBar;
import com.steema.teechart.styles.HorizLine;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.MultiBars;
import com.steema.teechart.styles.Pie;
import com.steema.teechart.styles.PointerStyle;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.SeriesPointer;
import com.steema.teechart.styles.ValueList;
import com.sun.rowset.CachedRowSetImpl2;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;

/**
 * The int constants are codes read from different component properties: PEN for TIPO_PLOTAGEM,
 * SIDEALL/STACKED/SELFSTACK/SIDE for DISPOSICAO, FLOW/RESULTSET for ORIGEM_DADOS and LABEL through
 * XY for CONTEUDO_MARCAS. Codes repeat across groups, so 1 means PEN, SIDEALL, LABEL or RESULTSET
 * depending on the property read.
 */
public class HTMLSerie extends HTMLElement {
    public static final int PERCENTTOTAL = 7;
    public static final int PERCENT = 6;
    public static final int STACKED = 2;
    public static final int PEN = 1;
    public static final int SELFSTACK = 3;
    public static final int SIDEALL = 1;
    public static final int SIDE = 4;
    public static final int FLOW = 2;
    private static final long serialVersionUID = 2748977133443478746L;
    public static final int LABELVALUE = 4;
    public static final int DOTS = 2;
    public static final int LABELPERCENTTOTAL = 3;
    public static final int XVALUE = 9;
    public static final int XY = 10;
    public static final int LABEL = 1;
    public static final int LEGEND = 5;
    public static final int RESULTSET = 1;
    public static final int VALUE = 8;
    public static final int LABELPERCENT = 2;
    /**
     * Handler list for the series plot event, passed to processEvents and doJsEvent; nothing in
     * this class adds to it.
     */
    protected List<String> onPlotSerie = new ArrayList<String>();
    /**
     * Read by plotChart(Series) in the SQL path to name the chart in error messages, so it must be
     * set through setHtmlChart before plotting.
     */
    public HTMLChart htmlChart = null;

    /**
     * @param htmli
     * @param data
     * @param sys
     * @param component
     * @param rs
     * @param out
     * @throws Exception
     */
    public HTMLSerie(HTMLInterface htmli, WFRData data, WFRSystem sys,
            WFRComponent component, ResultSet rs, PrintWriter out)
                    throws Exception {
        super(htmli, data, sys, component, rs, out);
    }

    /**
     * @param perm permissao de acesso
     */
    public void setPermission(WFRAccessPermission perm) {
        this.perm = perm;
    }

    /**
     * Cria a serie conforme o tipo de grafico configurado e a preenche.
     *
     * @param chart grafico
     * @throws Exception
     */
    public void designSerie(TChart chart) throws Exception {
        // Integer.parseInt throws NumberFormatException when TIPO_GRAFICO is empty or not a
        // number; a type code matching no case creates no series at all. Each case builds its
        // series on chart.getChart() so the series belongs to that chart.
        switch (Integer.parseInt(component.getProperty(ComponentProperty.TIPO_GRAFICO))) {
            case HTMLChart.LINE_CHART: {
                Line serie = new Line(chart.getChart());
                // The fillChart overload is chosen at compile time from the variable's declared
                // type, so a Line reaches fillChart(Line) and its Line-specific setter.
                fillChart(serie);
                break;
            }
            case HTMLChart.BAR_CHART: {
                Bar serie = new Bar(chart.getChart());
                fillChart(serie);
                break;
            }
            case HTMLChart.PIE_CHART: {
                Pie serie = new Pie(chart.getChart());
                fillChart(serie);
                break;
            }
            case HTMLChart.AREA_CHART: {
                Area serie = new Area(chart.getChart());
                fillChart(serie);
                break;
            }
            case HTMLChart.HORIZONTAL_LINE: {
                HorizLine serie = new HorizLine(chart.getChart());
                fillChart(serie);
                break;
            }
            case HTMLChart.HORIZONTAL_BAR: {
                HorizBar serie = new HorizBar(chart.getChart());
                fillChart(serie);
                break;
            }
            case HTMLChart.HORIZONTAL_AREA: {
                HorizArea serie = new HorizArea(chart.getChart());
                fillChart(serie);
                break;
            }
            case HTMLChart.GANTT_CHART: {
                // Gantt has its own fillChart and plotChart overloads, which read start and end
                // dates and task links instead of a value column.
                Gantt serie = new Gantt(chart.getChart());
                fillChart(serie);
                break;
            }
            case HTMLChart.FAST_LINE_CHART: {
                FastLine serie = new FastLine(chart.getChart());
                fillChart(serie);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void designJsObject() throws Exception {
        super.designJsObject();
    }

    /**
     * @param serie
     * @throws Exception
     */
    public void fillChart(Series serie) throws Exception {
        // Properties are applied before the data, so setMarks, called inside plotChart, runs last
        // and its MOSTRAR_MARCAS visibility wins over the VISIVEL value set by the generic setter.
        setSeriesProperties(serie);
        plotChart(serie);
    }

    /**
     * @param line
     * @throws Exception
     */
    public void fillChart(Line line) throws Exception {
        setSeriesProperties(line);
        plotChart(line);
    }

    /**
     * @param fline
     * @throws Exception
     */
    public void fillChart(FastLine fline) throws Exception {
        setSeriesProperties(fline);
        plotChart(fline);
    }

    /**
     * @param pie
     * @throws Exception
     */
    public void fillChart(Pie pie) throws Exception {
        // Pie is the one series that plots before applying properties, so here the generic setter
        // runs after setMarks and the VISIVEL property, not MOSTRAR_MARCAS, decides whether marks
        // show.
        plotChart(pie);
        setSeriesProperties(pie);
    }

    /**
     * fillChart
     *
     * @param area area
     * @throws Exception
     */
    public void fillChart(Area area) throws Exception {
        setSeriesProperties(area);
        plotChart(area);
    }

    /**
     * @param bar barra
     * @throws Exception
     */
    public void fillChart(Bar bar) throws Exception {
        // Seta Propriedades
        setSeriesProperties(bar);

        // Plota os Dados no grafico
        plotChart(bar);
    }

    /**
     * @param area
     */
    public void setSeriesProperties(Area area) {
        // DEGRAU switches the area to stair steps; the common series properties follow.
        area.setStairs(component.getPropertyAsBool(ComponentProperty.DEGRAU));
        setSeriesProperties((Series) area);
    }

    /**
     * @param line linha a ser formatada
     */
    public void setSeriesProperties(Line line) {

        // With TIPO_PLOTAGEM equal to PEN (1) the line is drawn as a dash-dot pen of
        // LINHA_ESPESSURA width with a 1-pixel black outline; any other value shows rectangle
        // pointers at each point instead.
        if (component.getPropertyAsInt(ComponentProperty.TIPO_PLOTAGEM) == PEN) {
            // Parametros da Linha
            ChartPen linePen = line.getLinePen();
            linePen.setWidth(component.getPropertyAsInt(ComponentProperty.LINHA_ESPESSURA));
            linePen.setStyle(DashStyle.DASHDOT);

            // Parametros da Borda da Linha
            ChartPen outline = line.getOutLine();
            outline.setWidth(1);
            outline.setColor(Color.BLACK);
            outline.setVisible(true);
        } else {
            SeriesPointer pointer = line.getPointer();
            pointer.setInflateMargins(true);
            pointer.setStyle(PointerStyle.RECTANGLE);
            pointer.setVisible(true);
            pointer.setInflateMargins(true);
        }

        setSeriesProperties((Series) line);
    }

    /**
     * @param fline
     */
    public void setSeriesProperties(FastLine fline) {
        // Turns off drawing every point before the common properties are applied.
        fline.setDrawAllPoints(false);
        setSeriesProperties((Series) fline);
    }

    /**
     * @throws Exception
     */
    public void processEvents() throws Exception {
        // Runs the inherited events first, then the plot-series handlers through the server-side
        // path and then as a JavaScript event.
        super.processEvents();
        this.processEvents(a.a(""), onPlotSerie);
        this.doJsEvent(a.a(""), onPlotSerie);
    }

    /**
     * @param bar
     */
    public void setSeriesProperties(Bar bar) {
        // DISPOSICAO codes 1, 2 and 3 map to SIDEALL, STACKED and SELFSTACK; every other value,
        // including 4 (SIDE) and 0, gives SIDE.
        switch (component.getPropertyAsInt(ComponentProperty.DISPOSICAO)) {
            case SIDEALL:
                bar.setMultiBar(MultiBars.SIDEALL);
                break;
            case STACKED:
                bar.setMultiBar(MultiBars.STACKED);
                break;
            case SELFSTACK:
                bar.setMultiBar(MultiBars.SELFSTACK);
                break;
            default:
                bar.setMultiBar(MultiBars.SIDE);
                break;
        }
        setSeriesProperties((Series) bar);
    }

    /**
     * @param pie
     */
    public void setSeriesProperties(Pie pie) {
        // DISTANCIA_MAIOR_FATIA is the distance the largest slice is pulled out; CIRCULAR keeps
        // the pie round.
        pie.setExplodeBiggest(component.getPropertyAsInt(ComponentProperty.DISTANCIA_MAIOR_FATIA));
        pie.setCircled(component.getPropertyAsBool(ComponentProperty.CIRCULAR));
        setSeriesProperties((Series) pie);
    }

    /**
     * @param serie
     */
    public void setSeriesProperties(Series serie) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a null or empty
        // VISIVEL hides the marks. For all series but Pie, setMarks later overrides this
        // visibility.
        serie.getMarks().setVisible(Boolean.parseBoolean(component.getProperty(ComponentProperty.VISIVEL)));
        serie.setShowInLegend(component.getPropertyAsBool(ComponentProperty.APARECER_EM_LEGENDA));
        // The color is applied only when COR is non-empty; otherwise the series keeps the color
        // the chart assigned it.
        if (component.getProperty(ComponentProperty.COR) != null && component.getProperty(ComponentProperty.COR).length() > 0) {
            serie.setColor(Color.fromCode(WFRAppearance.getColor(
                    component.getProperty(ComponentProperty.COR))));
        }
        serie.setTitle(component.getProperty(ComponentProperty.TITULO));
        // COR_PARA_CADA uses the same parse, so only "true" gives each point its own color.
        serie.setColorEach(Boolean.parseBoolean(component.getProperty(ComponentProperty.COR_PARA_CADA)));
    }

    /**
     * Plota os dados da serie.
     *
     * @param serie
     * @throws Exception
     */
    public void plotChart(Series serie) throws Exception {
        ResultSet dados  = null;
        String    campoEtiqueta = "", campoValor = "", campoValorY = "";

        // ORIGEM_DADOS 2 (FLOW) reads rows from the flow rule and 1 (RESULTSET) from the SQL
        // query; any other value leaves the series empty.
        switch (component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
            case FLOW:

                // Runs the flow rule with type 1 and no criteria. The call can return null, which
                // the loop below treats as no rows, and it may rewrite empty
                // CAMPO_VALOR/CAMPO_ETIQUETA properties, so the field names are read only after
                // it.
                dados = this.getSeriesResultSet(1, null);

                campoEtiqueta = component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
                campoValor = component.getProperty(ComponentProperty.CAMPO_VALOR);
                campoValorY = component.getProperty(ComponentProperty.CAMPO_VALOR_Y);

                // Marcadores
                this.setMarks(serie);

                // Series
                while (dados != null && dados.next()) {
                    // Each row adds one point: the value column as a double and the label column
                    // as its text.
                    serie.add(dados.getDouble(campoValor), dados.getString(campoEtiqueta));
                }

                break;
            case RESULTSET:
                // The SQL path trims the three column names, so all three properties must be
                // non-null here.
                dados = this.getResultset();

                campoEtiqueta = component.getProperty(ComponentProperty.CAMPO_ETIQUETA).trim();
                campoValor = component.getProperty(ComponentProperty.CAMPO_VALOR).trim();
                campoValorY = component.getProperty(ComponentProperty.CAMPO_VALOR_Y).trim();

                // Marcadores
                this.setMarks(serie);

                // Series
                while (dados.next()) {
                    // Variaveis de controle
                    boolean isHorarioX = false, isNumericoX = false, isHorarioY = false, isNumericoY = false, isStringY = false;

                    // Verifica o tipo de dados de X e de Y
                    isHorarioX  = this.isDate(dados, campoValor);
                    // Types come from the column metadata, so every row gets the same flags; an
                    // empty column name gives false for all of them.
                    isNumericoX = this.isNumeric(dados, campoValor);
                    isHorarioY  = this.isDate(dados, campoValorY);
                    isNumericoY = this.isNumeric(dados, campoValorY);
                    isStringY   = this.isString(dados, campoValorY);

                    // Nome do Grafico
                    String nomeGrafico = "";
                    // Uses the chart's description, or its name when the description is null or
                    // blank; this name appears only in the error messages below.
                    if ((nomeGrafico = this.getHtmlChart().getDescription()) == null ||
                            ( nomeGrafico.trim().length() == 0 )) {
                        nomeGrafico = this.getHtmlChart().getName();
                    }

                    // Dados
                    Object key   = (campoEtiqueta.trim().length() > 0 && dados.getString(campoEtiqueta) != null ?
                            dados.getString(campoEtiqueta) : "");

                    // verifica se a serie é do tipo barra
                    if (component.getPropertyAsInt(ComponentProperty.DISPOSICAO) == SIDEALL) {
                        // Applies to any series type whenever DISPOSICAO is SIDEALL (1): the X
                        // column is ignored and only the Y value is added, labelled when a label
                        // column is configured.
                        if (campoEtiqueta.trim().length() > 0) {
                            serie.add(dados.getDouble(campoValorY), ( String ) key);
                        } else {
                            serie.add(dados.getDouble(campoValorY));
                        }
                    } else {
                        // X date with Y date adds a date pair; X date with Y numeric adds date and
                        // value; X numeric with Y numeric adds two numbers; X numeric with Y text
                        // uses the text as the label. Each numeric-Y case adds the label only when
                        // a label column is set. Any other pairing throws, stopping the plot with
                        // earlier points already added. For example, a TIMESTAMP X with a VARCHAR
                        // Y raises the ERROR_TEXT_X_Y_AXIS message.
                        if (isHorarioX) {
                            if (isHorarioY) {
                                // A null date cell makes getTimestamp return null and getTime
                                // fail, so both date columns need a value in every row.
                                serie.add(new DateTime(dados.getTimestamp(campoValor).getTime()),
                                        new DateTime(dados.getTimestamp(campoValorY).getTime()));
                            } else if (isNumericoY) {
                                if (campoEtiqueta.trim().length() > 0) {
                                    serie.add(new DateTime(dados.getTimestamp(campoValor).getTime()),
                                            dados.getDouble(campoValorY), ( String ) key);
                                } else {
                                    serie.add(new DateTime(dados.getTimestamp(campoValor).getTime()),
                                            dados.getDouble(campoValorY));
                                }
                            } else {
                                throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE,
                                        serie.getDescription(),
                                        nomeGrafico,
                                        getResources().getString(ExceptionMessage.ERROR_TEXT_X_Y_AXIS));
                            }
                        } else if (isNumericoX) {
                            if (isHorarioY) {
                                throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE,
                                        serie.getDescription(),
                                        nomeGrafico,
                                        getResources().getString(ExceptionMessage.ERROR_DATE_TIME_Y_AXIS));
                            } else if (isNumericoY) {
                                if (campoEtiqueta.trim().length() > 0) {
                                    serie.add(dados.getDouble(campoValor), dados.getDouble(campoValorY), ( String ) key);
                                } else {
                                    serie.add(dados.getDouble(campoValor), dados.getDouble(campoValorY));
                                }
                            } else if (isStringY) {
                                // The textual Y column becomes the point's label here; the label
                                // column is not used.
                                serie.add(dados.getDouble(campoValor), dados.getString(campoValorY));
                            } else {
                                // Numeric X with a Y of any other type, for example an empty Y
                                // column name, ends with the ERROR_DATE_TIME_Y_AXIS message.
                                throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE,
                                        serie.getDescription(),
                                        nomeGrafico,
                                        getResources().getString(ExceptionMessage.ERROR_DATE_TIME_Y_AXIS));
                            }
                        } else {
                            // An X column that is neither a date nor a number, such as VARCHAR,
                            // stops the plot.
                            throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE,
                                    serie.getDescription(),
                                    nomeGrafico,
                                    getResources().getString(ExceptionMessage.ERROR_TEXT_X_AXIS_EXIST_Y_AXIS));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plota os dados da serie de pizza.
     *
     * @param pie
     * @throws Exception
     */
    public void plotChart(Pie pie) throws Exception {

        // Pies take only a value and a label per row; the X/Y type checks of the generic plotChart
        // are not applied.
        ResultSet dados = null;
        String    campoEtiqueta, campoValor;

        switch (component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS)) {
            case FLOW:
                // Same flow-rule call as the generic plotChart; a null result plots nothing.
                dados = this.getSeriesResultSet(1, null);

                // Define os campos a serem usados
                campoEtiqueta = component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
                campoValor = component.getProperty(ComponentProperty.CAMPO_VALOR);

                // Marcadores
                this.setMarks(pie);

                while (dados != null && dados.next()) {
                    // Plota os dados no grafico
                    pie.add(dados.getDouble(campoValor), dados.getString(campoEtiqueta));
                }
                break;
            case RESULTSET:

                // Unlike the generic path, these column names are not trimmed before use.
                dados = this.getResultset();

                // Define os campos a serem usados
                campoEtiqueta = component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
                campoValor = component.getProperty(ComponentProperty.CAMPO_VALOR);

                // Marcadores
                this.setMarks(pie);

                // A null label cell is replaced by the value of a.a("") so every slice gets a
                // text.
                while (dados.next()) {
                    // Dados
                    String key   = (dados.getString(campoEtiqueta) != null ? dados.getString(campoEtiqueta) : a.a(""));

                    // Plota os dados no grafico
                    pie.add(dados.getDouble(campoValor), key);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param dados
     * @param campo
     * @return se a coluna e textual
     * @throws SQLException
     */
    private boolean isString(ResultSet dados, String campo) throws SQLException {
        // Returns false when the row set or column name is missing; findColumn throws SQLException
        // for an unknown column. Only CHAR, VARCHAR and LONGVARCHAR count as text.
        boolean isString    = false;
        int     campoColumn = 0;
        if (dados == null || campo == null || campo.equals("")) {
            return isString;
        }
        campoColumn = dados.findColumn(campo);
        switch (dados.getMetaData().getColumnType(campoColumn)) {
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            case Types.CHAR:
                isString = true;
                break;
            default:
                isString = false;
        }
        return isString;
    }

    /**
     * @param dados
     * @param campo
     * @return se a coluna e numerica
     * @throws SQLException
     */
    private boolean isNumeric(ResultSet dados, String campo) throws SQLException {
        // Same guards as isString; BIT counts as numeric along with the integer, decimal and
        // floating-point types.
        boolean isNumeric   = false;
        int     campoColumn = 0;
        if (dados == null || campo == null || campo.equals("")) {
            return isNumeric;
        }
        campoColumn = dados.findColumn(campo);
        switch (dados.getMetaData().getColumnType(campoColumn)) {
            case Types.BIT:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.INTEGER:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.SMALLINT:
            case Types.TINYINT:
                isNumeric = true;
                break;
            default:
                isNumeric = false;
        }
        return isNumeric;
    }

    /**
     * @param dados
     * @param campo
     * @return se a coluna e de data/hora
     * @throws SQLException
     */
    private boolean isDate(ResultSet dados, String campo) throws SQLException {
        // Same guards as isString; DATE, TIME and TIMESTAMP columns count as date/time.
        boolean isDate      = false;
        int     campoColumn = 0;
        if (dados == null || campo == null || campo.equals("")) {
            return isDate;
        }
        campoColumn = dados.findColumn(campo);
        switch (dados.getMetaData().getColumnType(campoColumn)) {
            case Types.DATE:
                isDate = true;
                break;
            case Types.TIME:
                isDate = true;
                break;
            case Types.TIMESTAMP:
                isDate = true;
                break;
            default:
                isDate = false;
        }
        return isDate;
    }

    /**
     * @param dados
     * @param campo
     * @return DateTime tipo temporal
     * @throws SQLException
     */
    private DateTime getTemporalDateTime(ResultSet dados, String campo) throws SQLException {
        // Returns null when the row set or column name is missing.
        DateTime data        = null;
        int      campoColumn = 0;
        if (dados == null || campo == null || campo.equals("")) {
            return data;
        }
        campoColumn = dados.findColumn(campo);
        switch (dados.getMetaData().getColumnType(campoColumn)) {
            case Types.DATE:
                data = new DateTime(dados.getDate(campo).getTime());
            case Types.TIME:
                data = new DateTime(dados.getTime(campo).getTime());
                break;
            case Types.TIMESTAMP:
                break;
            default:
                // Other column types are parsed from getObject's text with Date.parse, which
                // throws IllegalArgumentException on text it cannot read and fails on a null cell.
                return new DateTime(Date.parse(dados.getObject(campo).toString()));
        }
        // DATE, TIME and TIMESTAMP columns all reach this line, so the value returned for them is
        // built from getTimestamp.
        data = new DateTime(dados.getTimestamp(campo).getTime());
        return data;
    }

    /**
     * @param serie
     */
    public void setMarks(Series serie) {
        // MOSTRAR_MARCAS sets visibility and CONTEUDO_MARCAS codes 1 to 10 pick the mark text; any
        // other code, including 0, shows the value. Called from plotChart, so it runs after
        // setSeriesProperties except for Pie.
        serie.getMarks().setVisible(component.getPropertyAsBool(ComponentProperty.MOSTRAR_MARCAS));
        switch (component.getPropertyAsInt(ComponentProperty.CONTEUDO_MARCAS)) {
            case LABEL:
                serie.getMarks().setStyle(MarksStyle.LABEL);
                break;
            case LABELPERCENT:
                serie.getMarks().setStyle(MarksStyle.LABELPERCENT);
                break;
            case LABELPERCENTTOTAL:
                serie.getMarks().setStyle(MarksStyle.LABELPERCENTTOTAL);
                break;
            case LABELVALUE:
                serie.getMarks().setStyle(MarksStyle.LABELVALUE);
                break;
            case LEGEND:
                serie.getMarks().setStyle(MarksStyle.LEGEND);
                break;
            case PERCENT:
                serie.getMarks().setStyle(MarksStyle.PERCENT);
                break;
            case PERCENTTOTAL:
                serie.getMarks().setStyle(MarksStyle.PERCENTTOTAL);
                break;
            case VALUE:
                serie.getMarks().setStyle(MarksStyle.VALUE);
                break;
            case XVALUE:
                serie.getMarks().setStyle(MarksStyle.XVALUE);
                break;
            case XY:
                serie.getMarks().setStyle(MarksStyle.XY);
                break;
            default:
                serie.getMarks().setStyle(MarksStyle.VALUE);
                break;
        }
    }

    /**
     * @param any mapa de dados
     * @param tipo 1 posiciona no primeiro registro
     * @return ResultSet recuperado pelo mapa
     * @throws SQLException
     */
    protected ResultSet getResultSetFromMap(Object any, int tipo) throws SQLException {
        // Returns null unless the argument is a Map. Each entry becomes a two-item row [key,
        // value] in the map's iteration order, and populate2 receives CAMPO_CHAVE and CAMPO_LISTA
        // as the column names. With tipo 1 the cursor is moved to the first row.
        ResultSet dados = null;
        if (any instanceof Map) {
            Map<Object, Object> lista = (( Map<Object, Object> ) any);
            List<List<Object>>  dado;

            if (lista.size() == 0) {
                dado = Collections.emptyList();
            } else {
                dado = new ArrayList<List<Object>>(lista.size());

                for (final Iterator<?> iterator = lista.keySet().iterator(); iterator.hasNext();) {
                    final Object key     = iterator.next();
                    List<Object> dadosRs = new ArrayList<Object>(2);
                    dadosRs.add(key);
                    dadosRs.add(lista.get(key));
                    dado.add(dadosRs);
                }
                // Empties the caller's map once its entries are copied, so it cannot be reused
                // afterwards.
                lista.clear();
            }
            dados = new CachedRowSetImpl2();
            (( CachedRowSetImpl2 ) dados).populate2(dado, component.getProperty(ComponentProperty.CAMPO_CHAVE), component.getProperty(ComponentProperty.CAMPO_LISTA));
            if (tipo == 1) {
                dados.first();
            }
        }
        return dados;
    }

    /**
     * @param gantt
     * @throws Exception
     */
    public void fillChart(Gantt gantt) throws Exception {
        // Gantt data always comes from the SQL query; ORIGEM_DADOS is not consulted.
        setSeriesProperties(gantt);
        plotChart(gantt);
    }

    /**
     * Plota as tarefas do grafico de Gantt.
     *
     * @param gantt
     * @throws Exception
     */
    public void plotChart(Gantt gantt) throws Exception {

        ResultSet dados = this.getResultset();

        // Campos
        String campoEtiqueta       = component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
        String campoDataInicio     = component.getProperty(ComponentProperty.CAMPO_DATA_INICIO);
        String campoDataFim        = component.getProperty(ComponentProperty.CAMPO_DATA_FIM);
        String campoProximaTarefa  = component.getProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA);
        String campoTarefa         = component.getProperty(ComponentProperty.CAMPO_TAREFA);

        // Marcadores
        setMarks(gantt);

        // Row counter used both as the Y position of each task bar and as its point index, which
        // the next-task links below rely on.
        int itemGantt = 0;
        // Proxima tarefa de cada item
        List<Integer>          itensAtuais    = new ArrayList<Integer>();
        // Map da tarefa para o indice do item
        Map<Integer, Integer> itemTarefaMapa = new HashMap<Integer, Integer>();

        while (dados.next()) {
            // Start and end dates must be non-null in every row, or getTime fails.
            Date   dataInicio = dados.getDate(campoDataInicio), dataFim = dados.getDate(campoDataFim);
            DateTime tempoInicio = new DateTime(dataInicio.getTime()), tempoFim = new DateTime(dataFim.getTime());

            gantt.add(tempoInicio, tempoFim, itemGantt, dados.getString(campoEtiqueta));

            // Maps the row's task id to its point index; a repeated task id keeps the later row.
            // getInt returns 0 for SQL NULL.
            itemTarefaMapa.put(dados.getInt(campoTarefa), itemGantt);
            // Stored in row order, so entry i holds the next task id of point i.
            itensAtuais.add(dados.getInt(campoProximaTarefa));
            itemGantt++;
        }

        // Define a proxima tarefa de cada item
        ValueList next = gantt.getNextTasks();
        Object    nextItem = null;
        for (int i = 0; i < itensAtuais.size(); i++) {
            // Turns each next-task id into a point index, or -1 when no row has that id. For
            // example, task ids 10, 20, 30 with next ids 20, 30, 0 give indexes 1, 2 and -1.
            if ((nextItem = itemTarefaMapa.get(itensAtuais.get(i))) != null) {
                next.setValue(i, ((Integer) nextItem).intValue());
            } else {
                next.setValue(i, -1.0);
            }
        }
        // Shows the connectors between linked tasks, drawn with a copy of the series line pen.
        gantt.getConnectingPen().setVisible(true);
        gantt.getConnectingPen().assign(gantt.getLinePen());
        gantt.getConnectingPen().setUsesVisible(true);
    }

    /**
     * Executa a regra de fluxo configurada e devolve o seu retorno.
     *
     * @param tipo
     * @param criteria
     * @return retorno da regra
     * @throws Exception
     */
    private Object executeGetDataListRule(int tipo, Criteria criteria) throws Exception {
        // Returns null when no flow name is configured. Names of JavaScript rules are rejected
        // with an exception before anything runs.
        String nomeFluxo = component.getProperty(ComponentProperty.NOME_FLUXO);
        Object retorno   = null;
        if (nomeFluxo != null && nomeFluxo.length() > 0) {
            if (sys.getJSManager().isJSRule(nomeFluxo)) {
                throw new Exception(a.a(""));
            }
            Variant[] params = new Variant[3];
            // The rule receives three parameters: the type as a Long, then the value and type of
            // one criteria item, or two nulls when no criteria is given.
            params[0] = VariantPool.get(Long.valueOf(tipo));
            if (criteria != null && criteria.size() != 0) {
                // Only the first key from the criteria is used; further items are ignored.
                String key = (String) criteria.getKeys().next();
                Criteria.CriteriaItem item = criteria.getItem(key);
                params[1] = VariantPool.get(item.value);
                params[2] = VariantPool.get(Integer.valueOf(item.type));
            } else {
                params[1] = Variant.VARIANT_NULL;
                params[2] = Variant.VARIANT_NULL;
            }
            try {
                WFRRuleClient client = new WFRRuleClient(sys, data, null, request);
                // The current row set is cast to WFRResultSet to build the form data the rule
                // sees, so rs must be of that type.
                WFRFormData formData = new WFRFormData((WFRResultSet) rs, request, component.getForm(), data, out);
                formData.fill((WFRResultSet) rs);
                WFRRule rule = sys.getRuleManager().getRuleClass(nomeFluxo, client, data.connection(), formData,
                        htmli.isDevelopmentMode());
                // Runs the rule inside a transaction and commits on success. On any failure it
                // logs, rolls back, logs a failed rollback separately and rethrows the original
                // exception.
                data.connection().startTransactionIfNecessary();
                retorno = rule.execute(params).getObject();
                data.connection().commitTransaction();
            } catch (Exception e) {
                logger.error("SYSTEM", sys.getCode(), a.a("") + nomeFluxo + a.a(""), e);
                try {
                    if (data != null) {
                        data.connection().rollbackTransaction();
                    }
                } catch (Exception rollbackError) {
                    logger.error("SYSTEM", sys.getCode(), a.a("") + nomeFluxo + a.a(""), rollbackError);
                }
                throw e;
            }
        }
        return retorno;
    }

    /**
     * @param tipo
     * @param criteria criterio
     * @return dados retornados pela regra de fluxo
     * @throws Exception
     */
    protected ResultSet getSeriesResultSet(int tipo, Criteria criteria) throws Exception {
        ResultSet dados = null;

        // The rule result may be a Map, a List or a String. A String equal, ignoring case, to the
        // value of a.a("") means no data and returns null.
        Object any = this.executeGetDataListRule(tipo, criteria);

        if (any instanceof String && ( any.toString().equalsIgnoreCase(a.a("")) )) {
            return null;
        }

        // If either column property is empty, both are replaced on the component: CAMPO_VALOR with
        // the value of a.a("") and CAMPO_ETIQUETA with "DESCRIPTION". The change stays on the
        // component, so the plotChart reads that follow see it. A null property makes equals fail.
        if (this.component.getProperty(ComponentProperty.CAMPO_VALOR).equals("") ||
                ( this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA).equals("") )) {
            this.component.setProperty(ComponentProperty.CAMPO_VALOR, a.a(""));
            this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, "DESCRIPTION");
        }

        // Converte o mapa em uma lista de pares chave/valor
        if (any instanceof Map) {
            // The map becomes [key, value] rows, as in getResultSetFromMap; for example an entry
            // with key 10.0 and value "Jan" gives the row [10.0, "Jan"]. The map is emptied after
            // copying.
            Map<Object, Object> lista = (( Map<Object, Object> ) any);
            List<List<Object>>  dado;

            if (lista.size() == 0) {
                dado = Collections.emptyList();
            } else {
                dado = new ArrayList<List<Object>>(lista.size());

                for (final Iterator<?> iterator = lista.keySet().iterator(); iterator.hasNext();) {
                    final Object key     = iterator.next();
                    List<Object> dadosRs = new ArrayList<Object>(2);
                    dadosRs.add(key);
                    dadosRs.add(lista.get(key));
                    dado.add(dadosRs);
                }
                lista.clear();
            }
            any = dado;
        }

        // Converte o objeto em um resultset se for uma instancia de lista
        if (any instanceof List) {
            // A list from the rule, or one built from its map, becomes a cached row set with
            // CAMPO_VALOR and CAMPO_ETIQUETA given as column names in that order. Any other
            // non-null result gives null.
            dados = new CachedRowSetImpl2();
            (( CachedRowSetImpl2 ) dados).populate2(( List<List<Object>> ) any, this.component.getProperty(ComponentProperty.CAMPO_VALOR), this.component
                    .getProperty(ComponentProperty.CAMPO_ETIQUETA));
            // Placed before the first row so the callers' while(next()) loops start at row one.
            dados.beforeFirst();
        }
        return dados;
    }

    /**
     * Desenha o grafico que contem esta serie, uma unica vez por requisicao.
     *
     * @param writer
     * @param value
     * @throws Exception
     */
    @Override
    public void innerHTML(WFRPrintWriter writer, String value) throws Exception {
        // Runs only for an empty value and only while the request attribute is not "true". It
        // takes the first chart component on the form whose SERIES text contains this series'
        // name, using a plain substring test.
        if (value.length() == 0 && !"true".equals(request.getAttribute(a.a("")))) {
            List<?> componentes = component.getForm().getAllComponents();
            WFRComponent chartComponent = null;
            Iterator<?> iterator = componentes.iterator();
            while (iterator.hasNext()) {
                WFRComponent item = (WFRComponent) iterator.next();
                if (item.getType() == CHART
                        && item.getProperty(ComponentProperty.SERIES).contains(component.getName())) {
                    chartComponent = item;
                    break;
                }
            }
            if (chartComponent != null) {
                // Renders the whole chart, then marks the request so the other series of the same
                // chart skip this step; nothing is marked when no chart is found.
                HTMLChart chart = new HTMLChart(htmli, data, sys, chartComponent, rs, out);
                chart.innerHTML(writer, value);
                request.setAttribute(a.a(""), "true");
            }
        }
    }

    /**
     * @return ResultSet da consulta SQL configurada
     * @throws Exception
     */
    public ResultSet getResultset() throws Exception {
        // Fills the SQL's parameters from the current row set and request, then runs it on the
        // data connection.
        PreparedSQL sql = data.parseParams(component.getProperty(ComponentProperty.SQL), rs, request);
        return data.connection().getResultSet(sql);
    }

    /**
     * @return HTMLChart the htmlChart
     */
    public HTMLChart getHtmlChart() {
        return this.htmlChart;
    }

    /**
     * @param htmlChart
     */
    public void setHtmlChart(HTMLChart htmlChart) {
        this.htmlChart = htmlChart;
    }
}
