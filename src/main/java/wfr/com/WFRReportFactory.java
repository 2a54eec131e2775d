package wfr.com;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRReportFactory {
	
	private static Logger logger = Logger.getLogger(WFRReportFactory.class);
	
	/** 
	 * Obtém do banco de dados um relatório com o código informado e o associa ao Sistema em parâmetro 
	 * 
	 * @param system {@link WFRSystem} ao qual o relatório deve ser associado
	 * @param code código do relatório
	 * @param db conexão com o banco de dados
	 * 
	 * @return {@link WFRReport} o objeto correspondente ao relatório
	 * @throws Exception qualquer tipo de erro
	 */
	public static final WFRReport getInstance(WFRSystem system, String code, DBConnection db) throws Exception{
		WFRReport result = null;
		if ( (result = getReportFromRTM(system, code)) != null){
			return result;
		}
		ResultSet rs = null;
		if( Functions.isNumeric(code) ){
			rs = db.getResultSetParameterized(a.a("")
					, Long.parseLong( code ));
		} else {
			rs = db.getResultSetParameterized(a.a("")
					, system.getRealCode(), code);
		}
		try{
			if (rs.next()){
				Object fileData = null;
				if( (fileData = rs.getObject(a.a("")) ) == null ){
					throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, code);
				}
				String strFileData = "";
				if (fileData instanceof Blob){
					Blob dataBlob = (Blob)fileData;
					strFileData = new String(dataBlob.getBytes(1, (int)dataBlob.length()), Settings.CHARSET);
				}else if (fileData instanceof Clob){
					Clob dataClob = (Clob)fileData;
					strFileData = new String(dataClob.getSubString(1, (int)dataClob.length()));
				}else if (fileData instanceof byte[]){
					strFileData = new String((byte[])fileData, Settings.CHARSET);
				}else{
					strFileData = fileData.toString();
				}
				if( strFileData.length() == 0 ){
					throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, code);
				}
				result = getInstance(system, new StringBuffer( strFileData ));
				result.setName( rs.getString(a.a("")) );
				result.setId( rs.getString(a.a("")) );
			}else{
				throw new WFRException(ExceptionMessage.ERROR_REPORT_CODE_NOT_FOUND, code);
			}
		}finally{
			DBConnection.close(rs);
		}
		return result;
	}
	/**
	 * Tenta ler o relatório passado a partir dos arquivos do sistema no diretório de configuração
	 * @param system Sistema associado ao relatório
	 * @param code código, possivelmente, do relatório
	 * @return o relatório, caso exista, null senão
	 * @throws WFRException
	 * @throws Exception 
	 */
	private static WFRReport getReportFromRTM(WFRSystem system, String code) throws WFRException, Exception{
		try{
			final char sep = File.separatorChar;
			String dir = WFRConfig.dir() + sep + a.a("") + sep + a.a("")
				+ system.getCode() + sep;
			logger.debug(a.a("") + dir + a.a("") 
					+ Functions.exists(dir));
			if( ! Functions.exists(dir) ){
				return null;
			}
			String reportCode = "";
			String reportName = "";
			String fileContent = Functions.getFileContent(dir + a.a("")).toString();
			Map<String,String> map = Functions.stringToMap(fileContent, "\n", ""); 
			if( Functions.isNumeric(code) ){
				reportCode = code;
				reportName = map.get(code);
			}else{
				reportCode = map.get(code);
				reportName = code;
			}
			if( !Functions.isNumeric(reportCode) ){
				return null;
			}
			StringBuffer reportData = Functions.getFileContent(dir + reportCode + a.a(""));
			WFRReport result = getInstance(system, reportData);
			result.setName( reportName );
			result.setId( reportCode );
			return result;
		}catch(FileNotFoundException ex){
			return null;
		}
	}
/**
	 * 
	 * Cria o relatório de acordo com o tipo identificado no início do conteúdo, ou pela classe
	 * indicada no próprio conteúdo
	 * 
	 * @param content dados do relatório
	 * @param system sistema ao qual o relatório pertence
	 * @return {@link WFRReport} o relatório criado
	 * @throws WFRException tipo de relatório indisponível
	 */
	public static final WFRReport getInstance(WFRSystem system, StringBuffer content) throws WFRException, Exception{
		WFRReport report = null;
		if( content.indexOf( a.a("") ) == 0 ){
			report = new WFRMakerReport(system, content);
		}
		else if( content.indexOf( a.a("") ) == 0 ){
			report = new WFRReport(system, content);
		}
		else if( content.indexOf( a.a("") ) == 0 ){
			report = new WFRJasperReport(system, content);
		}else{
			Pattern p = Pattern.compile( a.a("") );
			Matcher m = p.matcher(content.toString());
			if( m.find() ){
				final String className = m.group(1); 
				try{
					Class<?> clazz =  Class.forName(className);
					Constructor<?> ctor = clazz.getConstructor(WFRSystem.class, StringBuffer.class);
					report = WFRReport.class.cast(ctor.newInstance(system, content));
				}catch(Exception ex){
					throw new WFRException(ex, ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE); 
				}
			}else{
				throw new WFRException(ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
			}
		}
		return report;
	}
	private WFRReportFactory() {
		// não pode ser instanciado
	}

}
