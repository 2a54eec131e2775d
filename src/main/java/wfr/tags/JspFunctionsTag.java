package wfr.tags;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.util.ApplicationResources;
import wfr.util.Functions;
import wfr.util.Language;
import wfr.util.Resources;
import wfr.util.Settings;

public class JspFunctionsTag {
	/**
	 * Retorna a mensagem correspondente à chave e em acordo com o idioma em
	 * contexto.
	 * 
	 * @param message
	 *            Mensagem.
	 * @param form
	 *            Formulário.
	 * @param resources
	 *            Recursos da aplicação.
	 * @return Mensagem.
	 */
	public static String translate(String message, WFRForm form, ApplicationResources resources) {
		return Functions.translate(message, form, resources);
	}

	/**
	 * Retorna o conjunto dos idiomas disponíveis.
	 * 
	 * @return Idiomas disponíveis.
	 */
	public static java.util.Map<String, Language> locales() {
		return Resources.getLanguages();
	}

	/**
	 * Retorna o Locale do usuário.
	 * 
	 * @param request
	 *            Requisição.
	 */
	public static Locale locale(HttpServletRequest request) {
		return Resources.getLocale(request);
	}

	public static String version() {
		return "";
	}

	public static String type() {
		return "Enterprise";
	}

	/**
	 * Converte uma determinada String para a mesma representada em HTML.
	 * 
	 * @param value
	 *            Valor
	 * @return Valor convertido.
	 */
	public static String toHTML(String value) {
		return Functions.stringToHTMLString(value);
	}

	/**
	 * Retorna o charset utilizado.
	 * 
	 * @return Charset.
	 */
	public static java.lang.String charset() {
		return Settings.CHARSET;
	}

	/**
	 * Retorna verdadeiro (true) se o tipo da versão for "Standard".
	 * 
	 * @return Verdadeiro ou falso.
	 */
	public static Boolean isStandardType() {
		return WFRSystem.isStandardType();
	}

	/**
	 * Retorna verdadeiro (true) se o tipo da versão for "Professional".
	 * 
	 * @return Verdadeiro ou falso.
	 */
	public static Boolean isProfessionalType() {
		return WFRSystem.isProfessionalType();
	}

	/**
	 * Retorna verdadeiro (true) se o tipo da versão for "Enterprise".
	 * 
	 * @return Verdadeiro ou falso.
	 */
	public static Boolean isEnterpriseType() {
		return WFRSystem.isEnterpriseType();
	}
}
