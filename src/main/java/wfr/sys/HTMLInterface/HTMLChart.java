package wfr.sys.HTMLInterface;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.exports.ImageExport;
import com.steema.teechart.legend.LegendAlignment;
import com.steema.teechart.legend.LegendStyle;
import com.steema.teechart.legend.LegendTextStyle;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

public class HTMLChart extends HTMLElement
{
	private static final long serialVersionUID = 2748977133443478746L;

public HTMLChart(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception
  {
	super(htmli, data, sys, com, rs, out);
    myChart = new TChart();
  }

  private TChart myChart = null;
  
  public void setChartProperties(){
	  
	myChart.getHeader().setVisible(true);
    myChart.getAxes().setVisible(com.getPropertyAsBool(ComponentProperty.MOSTRAR_EIXOS));
    myChart.setText(com.getProperty(ComponentProperty.TITULO));
    
    
    myChart.getLegend().setVisible(com.getPropertyAsBool(ComponentProperty.MOSTRAR_LEGENDA));
    
    switch(com.getPropertyAsInt(ComponentProperty.DISPOSICAO_LEGENDA)) {
    case LEFT :
    	myChart.getLegend().setAlignment(LegendAlignment.LEFT);
    	break;	
    case RIGHT :
    	myChart.getLegend().setAlignment(LegendAlignment.RIGHT);
    	break;	
    case BOTTOM :
    	myChart.getLegend().setAlignment(LegendAlignment.BOTTOM);
    	break;	
    case TOP :
    	myChart.getLegend().setAlignment(LegendAlignment.TOP);
    	break;	
    default : myChart.getLegend().setAlignment(LegendAlignment.RIGHT);
    }
    	
    switch(com.getPropertyAsInt(ComponentProperty.ESTILO_LEGENDA)) {
    case AUTO :
    	myChart.getLegend().setLegendStyle(LegendStyle.AUTO);
    	break;	
    case LASTVALUES :
    	myChart.getLegend().setLegendStyle(LegendStyle.LASTVALUES);
    	break;	
    case PALETTE :
    	myChart.getLegend().setLegendStyle(LegendStyle.PALETTE);
    	break;	
    case SERIES :
    	myChart.getLegend().setLegendStyle(LegendStyle.SERIES);
    	break;	
    case VALUES :
    	myChart.getLegend().setLegendStyle(LegendStyle.VALUES);
    	break;
    default : myChart.getLegend().setLegendStyle(LegendStyle.AUTO);
     	
    }
     
    
    switch(com.getPropertyAsInt(ComponentProperty.ESTILO_TEXTO_LEGENDA)) {
    case LEFTPERCENT :
    	myChart.getLegend().setTextStyle(LegendTextStyle.LEFTPERCENT);
    	break;
    case LEFTVALUE :
    	myChart.getLegend().setTextStyle(LegendTextStyle.LEFTVALUE);
    	break;
    case PERCENT :
    	myChart.getLegend().setTextStyle(LegendTextStyle.PERCENT);
    	break;
    case PLAIN :
    	myChart.getLegend().setTextStyle(LegendTextStyle.PLAIN);
    	break;
    case RIGHTPERCENT :
    	myChart.getLegend().setTextStyle(LegendTextStyle.RIGHTPERCENT);
    	break;
    case RIGHTVALUE :
    	myChart.getLegend().setTextStyle(LegendTextStyle.RIGHTVALUE);
    	break;
    case VALUE :
    	myChart.getLegend().setTextStyle(LegendTextStyle.VALUE);
    	break;
    case XANDPERCENT :
    	myChart.getLegend().setTextStyle(LegendTextStyle.XANDPERCENT);
    	break;
    case XANDVALUE :
    	myChart.getLegend().setTextStyle(LegendTextStyle.XANDVALUE);
    	break;
    case XVALUE :
    	myChart.getLegend().setTextStyle(LegendTextStyle.XVALUE);
    	break;	
    default : myChart.getLegend().setTextStyle(LegendTextStyle.PLAIN);
    }
    
    if ( WFRAppearance.getColor(com.getProperty(ComponentProperty.COR_LEGENDA)) != null && !WFRAppearance.getColor(com.getProperty(ComponentProperty.COR_LEGENDA)).isEmpty()){
    	myChart.getLegend().setColor(Color.fromCode(WFRAppearance.getColor(com.getProperty(ComponentProperty.COR_LEGENDA))));
    }
    
    if ( WFRAppearance.getColor(com.getProperty(ComponentProperty.COR)) != null && !WFRAppearance.getColor(com.getProperty(ComponentProperty.COR)).isEmpty()){
        myChart.setBackColor(Color.fromCode(WFRAppearance.getColor(com.getProperty(ComponentProperty.COR))));
    }
    

	myChart.getAspect().setView3D(Boolean.parseBoolean(com.getProperty(ComponentProperty.MOSTRAR_3D)));
    myChart.getAspect().setPerspective(0);
    myChart.getAspect().setOrthogonal(com.getPropertyAsBool(ComponentProperty.ORTOGONAL));
    myChart.getAspect().setOrthoAngle(com.getPropertyAsInt(ComponentProperty.ANGULO_ORTOGONAL));
    myChart.getAspect().setRotation(360);
    myChart.getAspect().setChart3DPercent(com.getPropertyAsInt(ComponentProperty.PORCENTAGEM_3D));
    myChart.getAspect().setElevation(com.getPropertyAsInt(ComponentProperty.ELEVACAO));
    myChart.getAspect().setSmoothingMode(true);
  }
  

  public void innerHTML(WFRPrintWriter writer, String value) throws Exception
  {
	String filename = generateChart(); 
    this.out.println(a.a("") + this.com.getCode() + a.a("") + filename + a.a(""));
  }
  
  
  
  public static final int LEFT = 1;
  public static final int RIGHT = 2;
  public static final int BOTTOM = 4;
  public static final int TOP = 3;
  
  public static final int AUTO = 1;		              //The series name is painted for each legend item 
  public static final int LASTVALUES = 2;              //The latest Y values of each serie is painted for each legend item
  public static final int PALETTE = 3;                //Each legend item gets a different color from Chart Gradient.Colors
  public static final int SERIES = 4;                 //Each series name is painted for each legend item
  public static final int VALUES = 5;                 //For ValueList Series the Y values are painted for each legend item, and a default "numeral" is printed for the rest of Series styles

  public static final int LEFTPERCENT = 1;            //Each item displays: Y value, percent of total and series name (value and Name on left)
  public static final int LEFTVALUE = 2;              //Each item displays: Y value and series name (value and Name on left)
  public static final int PERCENT = 3;                //Each item displays: Percent of total for that value, none for non-ValueList Series
  public static final int PLAIN = 4;                  //Each item displays: series Name (the default)
  public static final int RIGHTPERCENT = 5;           //Each item displays: series name, Y value and percent of total (name and value on right)
  public static final int RIGHTVALUE = 6;             //Each item displays: series name and related Y value (name and value on right)
  public static final int VALUE = 7;                  //Each item displays: The Y value for that item , none for non-ValueList Series
  public static final int XANDPERCENT = 8;            //Each item displays: The X or x axis value and percent of total (XValue , in case of ValueList Series it is the category name)
  public static final int XANDVALUE = 9;              //Each item displays: The X or x axis value and Y value (XValue , in case of ValueList Series it is the category name)
  public static final int XVALUE = 10;                //Each item displays: The X axis value (XValue) 
  
  public static final int BAR_CHART = 2;
  public static final int PIE_CHART = 3;
  public static final int LINE_CHART = 1;
  public static final int AREA_CHART = 4;
  public static final int FAST_LINE_CHART = 9;
  public static final int HORIZONTAL_LINE = 5;
  public static final int HORIZONTAL_BAR = 6;
  public static final int HORIZONTAL_AREA = 7;
  public static final int GANTT_CHART = 8;            //Special Chart, Gantt chart style (Hi, Low values displayed as horizontal bars)
  
 
  
  public void designJsObject() throws Exception
  {
    super.designJsObject();

    
    String filename = generateChart();
    out.println(a.a("") + com.getCode()
            + a.a("")
            + filename + a.a(""));
    
    if (htmli.getAccess() == AccessType.PERMISSION && com.getProperty(ComponentProperty.TITULO).trim().length() > 0 )
    	out.println(a.a("") + com.getCode()
            + a.a("")
            + Functions.stringToJs(com.getProperty(ComponentProperty.TITULO).trim()) + a.a(""));
  }
  
  public String exportImageChart() throws IOException {
  //Exporting graphics to JPG image  
    String fileName = RandomGUID.newGUID();
    new File(WFRConfig.reportsGeneratedDir()).mkdirs();    
    
	File jpegFile = new File(WFRConfig.reportsGeneratedDir() + File.separatorChar + fileName + a.a(""));
    
	String sFileName = jpegFile.getAbsolutePath();
    
  	try
  	{
	  ImageExport image = myChart.getExport().getImage();
	  image.image(Integer.parseInt(com.getProperty(ComponentProperty.TAMANHO)),Integer.parseInt(com.getProperty(ComponentProperty.ALTURA)));
      image.getJPEG().save(sFileName);
	}
  	catch (IOException ex)
  	{
  	  logger.error(htmli.getUser(), sys.getCode(), ex);
  	  throw ex;
  	}    
  	sFileName = a.a("") + fileName + a.a("");
  	return sFileName;
  }

  public String generateChart() throws Exception
  {
	setChartProperties();
	handleComponentsSeries();
	return exportImageChart();
  }

  public void handleComponentsSeries() throws Exception{
	String series = com.getProperty(ComponentProperty.SERIES).trim();
	
	if (series.length() == 0){
	  throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CHART_SERIE);
	}
	
    String [] seriesVetor = series.split(a.a(""));

    WFRForm form = sys.getFormByGuid(com.getForm().getGuid());
    
    for(int i =0; i < seriesVetor.length; i++){
        WFRComponent component = form.getComponentByName(seriesVetor[i]);
    	HTMLSerie serie = (HTMLSerie) HTMLElementFactory.getInstance(htmli, data, component, sys, rs, out);
    	serie.setHtmlChart(this);
    	serie.setHttpServletRequest(request);
        serie.setPermission(perm); 
    	serie.designSerie(myChart);
    }
  
  }

}
