package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.database.DBMetadata;
import wfr.database.DBPool;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.exceptions.WFRSystemExpired;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.FlowMethodsManager;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.rules.WebServiceExporter;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.ApplicationResources;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * Define todos os métodos para uma classe reconhecida como sistema pelo Webrun.
 */
public abstract class WFRSystem implements Serializable, ComponentInterface {

    protected HashMap<String, WFRDataType> dataTypes;
    protected boolean editable;
    /**
     * Versão em que foi implementado suporte a novas permissões no Webrun.
     */
    public static final long NEW_PERMISSIONS_SUPPPORT = 1000600000000L;
    /**
     * Lista dos tipos de dados do sistema por nome.
     */
    protected HashMap<String, WFRDataType> dataTypesByName;
    protected String entityName;
    /**
     * Lista dos menus do sistema por código.
     */
    protected HashMap<String, WFRMenu> menuByCode;
    /**
     * Tipo de autenticação do sistema.
     */
    protected boolean dbAuthentication;
    protected boolean externalAccess;
    /**
     * Constante que indica um sistema Profissional.
     */
    protected final static String PROFESSIONAL = "";
    protected WFRDigitalCapture cap;
    /**
     * Indica que o sistema possui relatórios embutidos.
     */
    protected boolean hasEmbeddedReports;
    /**
     * Lista dos relatórios do sistema por código.
     */
    protected HashMap<String, Object> reports;
    /**
     * Lista dos relatórios do sistema por nome.
     */
    protected HashMap<String, Object> reportsByName;
    /**
     * Lista dos fluxos externos do sistema.
     */
    protected List<String> externalRules;
    /**
     * Versão atual da API do processador de fluxos.
     */
    public static final String[] API_VERSION = new String[]{a.a("")};
    public boolean defaultAuthentication;
    /**
     * Lista dos relatórios externos do sistema.
     */
    protected List<String> externalReports;
    /**
     * Tipo do banco de dados ao qual o sistema está conectado.
     */
    protected String database;
    /**
     * Lista dos formulários do sistema por código.
     */
    protected HashMap<String, WFRForm> forms;
    /**
     * Instrução SQL para definir a data máxima de acesso ao sistema.
     */
    protected String SQLLimitDate;
    protected String entityField;
    /**
     * Constante que indica um sistema Enterprise.
     */
    protected final static String ENTERPRISE = "";
    /**
     * Sessão do banco de dados da instância do sistema.
     */
    protected DBConnection db;
    /**
     * Versão em que foi implementado suporte para menus de relatórios.
     */
    public static final long REPORTS_MENU_SUPPORT = 1000600000000L;
    /**
     * Lista que informa os IDs dos formulários do sistema por GUID.
     */
    protected HashMap<String, Integer> formGuid;
    protected String realCode;
    protected boolean closed;
    protected String check;
    /**
     * Gerencia, compila e executa fluxos de formulários do sistema na linguagem Javascript
     * 
     * Governs, compiles and executes Javascript flows for system forms.
     */
    protected WFRRuleJSSystemManager jsManager;
    protected String entityTable;
    /**
     * Versão do banco no qual o sistema está instalado.
     */
    protected long dbVersion;
    protected SystemAdvancedProperties systemAdvancedProperties;
    /**
     * Formulário de registro serial da instância do sistema.
     */
    protected WFRForm serialForm;
    /**
     * Propriedades de acesso dos usuário que acionam o sistema.
     */
    protected Map<String, WFRAccess> access = new HashMap<String, WFRAccess>();
    protected List<String> webRules;
    protected WFRSkin skin;
    protected Config config;
    public final static String DEFAULT_SYSTEM = "";
    /**
     * Nome do sistema.
     */
    protected String description;
    /**
     * Lista de formulários externos do sistema.
     */
    protected List<String> externalForms;
    protected WebrunProperties properties;
    /**
     * Lista das instruções de fluxos originados por serviços para o sistema.
     */
    protected List<String> webServicesRules;
    private boolean authenticationRuleChecked;
    public final static String DEFAULT_USER = "";
    /**
     * Lista de todos os campos do sistema por tabela e campo.
     */
    protected HashMap<String, WFRField> defaults;
    /**
     * Lista de menus do sistema em geral.
     */
    protected List<WFRMenu> menus;
    /**
     * Código do sistema.
     */
    protected String code;
    protected WFREFile file;
    public final static String WEBRUN_TYPE = "";
    public boolean serialVerify;
    private static final long serialVersionUID = -2139687594612026194L;
    protected String resume;
    protected DBPool.DBPoolProperties poolProperties;
    protected SystemSecurityProperties securityProperties;
    /**
     * Indica que o sistema é freepassport.
     */
    protected boolean freePassport;
    protected ApplicationResources applicationResources;
    /**
     * Governa as instruções de fluxo do sistema.
     */
    protected WFRRuleManager ruleManager;
    /**
     * Constante que indica um sistema Standard.
     */
    protected final static String STANDARD = "";
    /**
     * Indica se todos os scripts Javascript devem ser importados.
     */
    protected boolean importAllJSScripts;
    protected HashMap<String, WFRForm> formsByGuid;
    /**
     * Ícone do sistema.
     */
    protected WFRImage iconImage;
    protected WFRImage image;
    public static final String WEBRUN_VERSION = "";
    protected String SQLInfoData;
    protected boolean reloading;
    protected String encoding;
    protected FlowMethodsManager flowMethodsManager;
    /**
     * Constante que indica um sistema Legado.
     */
    protected final static String LEGACY = "";
    private DBMetadata metadata;
    protected FlowJobController flowJob;
    private static Logger logger = Logger.getLogger(WFRSystem.class);
    protected String SQLEntityData;
    protected Map<String, String> advancedProperties = new HashMap<String, String>();
    protected String subConnectionsList;
    /**
     * Indica que os trabalhos automáticos do sistema estão ativados.
     */
    protected boolean isJobActivated;

    /**
     * Retorna o nome da instãncia do sistema.
     * 
     * Returns system instance name.
     * 
     * @return nome de instância do sistema
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * Calcular Passport
     * O método calcula o passport a partir de alguns parâmetros.
     * 
     * @param type Tipo da versão gerada(Enterprise, Standard, Profissional ou Legado)
     * @param verString
     * @param entidade
     * @param dados
     * 
     * @return Senha gerada
     * @throws WFRException 
     */
    public static int passportCalculate(String type, String verString, String entidade, String dados) throws WFRException {
        if (verString != null) {
            verString = verString.trim();
        }
        if (entidade != null) {
            entidade = entidade.trim();
        }
        if (dados != null) {
            dados = dados.trim();
        }

        if (verString == null) {
            verString = "";
        }

        String ret = "";
        String md5;
        int i, j;
        if (verString.length() < 3) {
            throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, "");
        }
        if (type.equals(STANDARD)) {
            for (i = 0, j = 0, ret = ""; i < 3; i++) {
                md5 = Functions.MD5AsString(String.valueOf(verString.charAt(j++))).substring(0, 5);
                ret += md5;
            }

            ret += Functions.MD5AsString(ret).substring(0, 5);
        }
        if (type.equals(ENTERPRISE)) {
            for (i = 1, ret = "", md5 = Functions.MD5AsString(Functions.MD5AsString(verString + entidade + type) + Functions.invert(dados)); i < 4; i++) {
                ret += Functions.MD5AsString(md5.substring(md5.length() - (2 * i))).substring(0, 5);
            }

            ret += Functions.MD5AsString(ret + Functions.invert(verString) + String.valueOf((dados.length() * 1024))).substring(0, 5);
        }
        if (type.equals(PROFESSIONAL)) {
            for (i = 0, j = 0, ret = ""; i < 3; i++) {
                md5 = Functions.MD5AsString(String.valueOf(verString.charAt(j++)) + Functions.invert(entidade) + dados
                        + String.valueOf((entidade.length() * 3142)));

                ret = md5.substring(0, 5) + ret;
            }

            ret += Functions.MD5AsString(ret + Functions.MD5AsString(ret + Functions.invert(dados) + type)).substring(0, 5);
        }
        if (type.equals(LEGACY)) {
            ret = "";
            md5 = Functions.MD5AsString(Functions.invert(verString)) + Functions.MD5AsString(Functions.invert(dados) + Functions.invert(entidade));

            md5 = Functions.MD5AsString(md5 + verString).toUpperCase();
            for (i = 0, j = 0; j < 3; j++) {
                ret += Functions.MD5AsString(md5.substring(i++) + verString).substring(0, 5);
            }

            ret += Functions.MD5AsString(ret).substring(0, 5);
        }

        int r = extractPassword(ret);
        return r;
    }

    /**
     * Cria a lista dos formuários do sistema caso o mesmo não seja carregado pela classe de uma instância do sistema.
     * Deve ser implementado pela classe que herda o sistema de acordo com o tipo de sistema que ela descreve.
     * 
     * Creates a system form list if just not loaded by a instance of system class. It Must be implemented by the class that inherits the system according to descrived system type.
     * 
     * @throws Exception
     * @return lista de formulários do sistema
     */
    protected abstract List<WFRForm> createFormList() throws Exception;
    
    public boolean getFreePassport(){
        return freePassport;
    }
    /**
     * Cria as propriedades do sistema caso o mesmo não seja carregado pela classe de uma instância do sistema.
     * Deve ser implementado pela classe que herda o sistema de acordo com o tipo de sistema que ela descreve.
     * 
     * Creates system properties if are not loaded by a instance of system class. It Must be implemented by the class that inherits the system according to descrived system type.
     * 
     * @throws Exception
     * @see #createFormList() 
     */
    protected abstract void createSystemProperties() throws Exception;

    /**
     * Verifica se a versão atual da API é compatível com cada uma das versões informadas.
     * 
     * Checks if the current API version is compatible with each of the given versions.
     * 
     * @param apiVersions um array de String contendo a lista de versões
     * @param currentVersion versão atual
     * @throws Exception 
     */
    public void checkAPIVersion(String[] apiVersions, String currentVersion) throws Exception {
        if (apiVersions != null && apiVersions.length > 0) {
            for (String version : apiVersions) {
                checkAPIVersion(version, currentVersion);
            }
        }
    }

    /**
     * Obtém o objeto WFREFile que contém o sistema.
     * 
     * Gets WFREFile object that contains the system.
     * 
     * @return objeto WFREFile
     */
    public WFREFile getFile() {
        return file;
    }

    /**
     * Cria as instruções de fluxo do sistema a partir de um arquivo XML.
     * 
     * Creates system flow instructions from a XML file.
     * 
     * @param xml caminho do arquivo XML
     * @param externals se as instruções são externas ao sistema
     * @throws Exception
     * @see #createXMLRules(java.io.File, boolean)
     */
    protected void createXMLRules(String xml, boolean externals) throws Exception {
        if (this.externalRules == null) {
            this.externalRules = new ArrayList<String>();
        }

        try {
            org.jdom.Document doc = Functions.parseXML(xml, null, false);
            XPath xpath = XPath.newInstance(a.a(""));
            List nodes = xpath.selectNodes(doc);
            if (nodes != null) {
                Iterator it = nodes.iterator();
                while (it.hasNext()) {
                    Element e = (Element) it.next();
                    this.ruleManager.createFromXML(this.db, e);
                    if (externals) {
                        xpath = XPath.newInstance(a.a(""));
                        String externalRule = ((Element) xpath.selectSingleNode(e)).getTextTrim();
                        this.externalRules.add(externalRule);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("", this.code, Functions.handleUserErrorMessage(e, getResources()), e);
        }

    }

    /**
     * Indica se o sistema deve ser considerado legado. Sem a propriedade avançada correspondente, é legado o sistema que não é freepassport.
     * 
     * Tells whether the system must be considered legacy.
     * 
     * @return true caso o sistema seja legado
     */
    public boolean isLegacy() {
        boolean ret = false;
        if (getAdvancedProperty(a.a("")).length() > 0) {
            ret = Functions.stringToBoolean(getAdvancedProperty(a.a("")));
        } else {
            ret = !freePassport;
        }

        return ret;
    }

    /**
     * Verifica se o tipo de fluxo especificado pertence a lista dos fluxos web.
     * 
     * Checks if the specified flow type belongs to list of web flows
     * 
     * @param actionClass tipo de fluxo do executável
     * @return verdadeiro caso o tipo encontrado pertença a lista de fluxos web, do contrário retorna falso
     */
    public boolean ruleTypeIsWebFlow(String actionClass) {
        boolean webFlow = false;
        if (actionClass != null && actionClass.trim().length() > 0) {
            webFlow = webRules.contains(actionClass);

            if (!webFlow) {
                webFlow = Functions.stringToBoolean(advancedProperties.get(a.a("") + actionClass));
            }
            if (!webFlow) {
                webFlow = Functions.stringToBoolean(advancedProperties.get(a.a("") + actionClass));
            }
        }
        return webFlow;
    }

    private boolean isSignatured(String s) {
        return s.length() >= 3 && s.substring(0, 3).equals(a.a(""));
    }

    /**
     * Cria uma nova conexão com o banco de dados para a instância do sistema.
     * 
     * Creates a new connection to database for a system instance.
     * 
     * @param user usuário de acesso ao banco
     * @param pass senha do usuário
     * @param subConnection subconexão a ser usada, informando nulo significa a conexão padrão
     * @param data informações de autenticação
     * @throws Exception
     * @return uma nova conexão do banco de dados
     */
    public DBConnection getNewDBConnection(String user, String pass, String subConnection, WFRData data) throws Exception {
        boolean closeConnection = false, instance = false;
        if (this.getAdvancedProperty(a.a("")).length() > 0) {
            closeConnection = Functions.stringToBoolean(this.getAdvancedProperty(a.a("")));
        }
        if (this.getAdvancedProperty(a.a("")).length() > 0) {
            instance = Functions.stringToBoolean(this.getAdvancedProperty(a.a("")));
        }
        if (file.getParameter(a.a("")).length() > 0) {
            instance = true;
        }

        DBConnection connection = null;
        if (subConnection != null && subConnection.length() > 0 && file.getConnections().containsKey(subConnection)) {
            connection = DBConnection.createConnection(file.getConnections().get(subConnection));
            if (data != null) {
                data.setFile(file.getConnections().get(subConnection));
            }
            logger.debug("", this.code, a.a("") + file.getConnections().get(subConnection).getFile() + a.a(""));
        }

        if (connection == null) {
            connection = db.getNewDBConnection(instance,
                    getPoolProperties(),
                    closeConnection, user, pass);
        }

        if (getAdvancedProperty(a.a("")).length() > 0 && Functions.stringToBoolean(getAdvancedProperty(a.a("")))) {
            connection.setOpenCursorOnNewPage(true);
        }
        if (getAdvancedProperty(a.a("")).length() > 0 && Functions.isNumeric(getAdvancedProperty(a.a("")))) {
            connection.setMaxPages(Integer.parseInt(getAdvancedProperty(a.a(""))));
        }

        return connection;
    }

    /**
     * Cria uma nova conexão com o banco de dados para a instância do sistema usando o usuário e a senha da conexão do sistema.
     * 
     * Creates a new connection to database for a system instance using the system connection's user and password.
     * 
     * @param subConnection subconexão a ser usada, informando nulo significa a conexão padrão
     * @param data informações de autenticação
     * @return uma nova conexão do banco de dados
     * @throws Exception
     */
    public DBConnection getNewDBConnection(String subConnection, WFRData data) throws Exception {
        return getNewDBConnection(db.getProperties().user, db.getProperties().password, subConnection, data);
    }

    private WFRAccess getAccess(String dataConnection, WFRData data) throws Exception {
        if (dataConnection == null || dataConnection.trim().length() == 0) {
            dataConnection = a.a("");
        }
        if (!access.containsKey(dataConnection)) {
            synchronized (access) {
                if (!access.containsKey(dataConnection)) {
                    WFRAccess newAccess = new WFRAccess(this, data.connection());
                    access.put(dataConnection, newAccess);

                    return newAccess;
                }
            }
        }

        return access.get(dataConnection);
    }

    /**
     * Cria os menus do sistema caso o mesmo não seja carregado pela classe de uma instância do sistema.
     * Deve ser implementado pela classe que herda o sistema de acordo com o tipo de sistema que ela descreve.
     * 
     * Creates menus for the system. Must be implemented by class that inherits the system according to described system type.
     * 
     * @param dbInstance instância da conexão com o banco da instância do sistema
     * @throws Exception
     * @return lista de menus do sistema
     */
    protected abstract List<WFRMenu> createSystemMenus(DBConnection dbInstance) throws Exception;

    /**
     * Cria uma nova conexão com o banco de dados para a instância do sistema usando o usuário e a senha da conexão do sistema.
     * 
     * Creates a new connection to database for a system instance using the system connection's user and password.
     * 
     * @throws Exception
     * @return uma nova conexão do banco de dados
     */
    public DBConnection getNewDBConnection() throws Exception {
        return getNewDBConnection(db.getProperties().user, db.getProperties().password);
    }

    /**
     * Obtém a lista dos relatórios externos do sistema.
     * 
     * Gets the list of external reports of the system.
     * 
     * @return lista de relatórios
     */
    public List<String> getExternalReports() {
        return externalReports;
    }

    /**
     * Retorna o valor da constante de sistema informada.
     * 
     * Returns the value of the given system constant.
     * 
     * @param referenceConnection conexão de referência com o banco de dados
     * @param data informações de autenticação
     * @param isDevelopment define o ambiente do usuário como desenvolvimento ou somente execução
     * @param name nome da constante
     * @throws Exception
     * @return valor da constante
     */
    public Object getSystemConstant(DBConnection referenceConnection, WFRData data, boolean isDevelopment, String name) throws Exception {
        return getSystemConstant(referenceConnection, data, isDevelopment, name, null);
    }

    /**
     * Retorna o objeto Resources da thread corrente.
     * 
     * Returns the resources of the current thread.
     * 
     * @return objeto Resources que centraliza o tratamento dos textos específicos de acordo com o idioma do usuário
     */
    public Resources getResources() {
        return Resources.getThreadResources();
    }

    /**
     * Obtém a lista dos fluxos web do sistema.
     * 
     * Gets the web flows of the system.
     * 
     * @return lista de instruções
     */
    public List<String> getWebRules() {
        return webRules;
    }

    public String getFolderSettingsCode() {
        return code + a.a("");
    }

    /**
     * Cria uma nova instância do sistema a partir do arquivo informado.
     * 
     * Creates a new instance of the system from the given file.
     * 
     * @param file
     * @throws java.lang.Exception
     */
    public WFRSystem(WFREFile file) throws Exception {
        authenticationRuleChecked = false;

        dbVersion = 1000000000000L;
        editable = false;
        formGuid = new HashMap<String, Integer>();
        menuByCode = new HashMap<String, WFRMenu>();
        properties = new WebrunProperties();
        reloading = false;
        reports = new HashMap<String, Object>();
        reportsByName = new HashMap<String, Object>();
        freePassport = false;
        serialVerify = true;
        isJobActivated = false;
        closed = false;
        systemAdvancedProperties = new SystemAdvancedProperties();
        dbAuthentication = false;
        importAllJSScripts = true;
        hasEmbeddedReports = false;
        subConnectionsList = "";
        create(file);
    }

    /**
     * Cria uma instância do sistema sem carregá-lo.
     * 
     * Creates a system instance without loading it.
     */
    public WFRSystem() {
        authenticationRuleChecked = false;

        dbVersion = 1000000000000L;
        editable = false;
        formGuid = new HashMap<String, Integer>();
        menuByCode = new HashMap<String, WFRMenu>();
        properties = new WebrunProperties();
        reloading = false;
        reports = new HashMap<String, Object>();
        reportsByName = new HashMap<String, Object>();
        freePassport = false;
        serialVerify = true;
        isJobActivated = false;
        closed = false;
        systemAdvancedProperties = new SystemAdvancedProperties();
        dbAuthentication = false;
        importAllJSScripts = true;
        hasEmbeddedReports = false;
        subConnectionsList = "";
    }

    /**
     * Obtém o WFRRuleManager dessa instãncia do sistema.
     * 
     * Get the WFRRuleManager of this instance of the system
     * 
     * @return objeto WFRRuleManager do sistema
     */
    public WFRRuleManager getRuleManager() {
        return this.ruleManager;
    }

    public void endReload() {
        this.reloading = false;
    }

    /**
     * Obtém o código numérico referente à String passada, a partir do seu hashCode.
     * 
     * Gets the numeric code refered to the String, based on its hashCode
     * 
     * @param s string a ser convertida
     * @return o código numérico da String correspondente
     */
    public int getGuidCode(String s) {
        return Math.abs(s.hashCode());
    }

    /**
     * Verifica se a versão da API configurada no sistema é compatível com a versão atual da API.
     * 
     * Checks if the API version configured in the system is compatible with the current API version.
     * 
     * @throws Exception
     */
    public void checkAPIVersion() throws Exception {
        if (getProperty(ComponentProperty.CURRENT_API_VERSION).trim().length() > 0) {
            checkAPIVersion(WFRSystem.API_VERSION, getProperty(ComponentProperty.CURRENT_API_VERSION));
        }
    }

    /**
     * Obtém o objeto WFRField referente ao nome do campo passado.
     * 
     * Gets the WFRField object referred to name of the passed field.
     * 
     * @param name nome do campo
     * @return correspondente objeto WFRField, caso encontrado. Do contrário retorna nulo
     */
    public WFRField getField(String name) {
        return defaults.get(name.trim().toUpperCase());
    }

    /**
     * Obtém o objeto WFRField referente à tabela e ao campo informados.
     * 
     * Gets the WFRField object referred to the given table and field.
     * 
     * @param table nome da tabela
     * @param field nome do campo
     * @return correspondente objeto WFRField, caso encontrado. Do contrário retorna nulo
     */
    public WFRField getField(String table, String field) {
        return defaults.get((table + a.a("") + field).toUpperCase());
    }

    /**
     * Retorna a sigla do sistema corrente.
     * 
     * Returns the acronym of the current system.
     * 
     * @return sigla do sistema corrente
     */
    public String getRealCode() {
        return realCode;
    }

    public List<String> getExternalRules() {
        return this.externalRules;
    }

    /**
     * Obtém a imagem do sistema.
     * 
     * Gets the system picture.
     * 
     * @return WFRImage correspondente à imagem do sistema
     */
    public WFRImage getImage() {
        return image;
    }

    public String getSQLInfoData() {
        return SQLInfoData;
    }

    /**
     * Verifica se um relatório está carregado.
     * 
     * Checks if a report is loaded.
     * 
     * @param report código ou nome do relatório
     * @throws Exception
     * @return true se o relatório estiver carregado
     */
    public boolean reportIsLoaded(String report) throws Exception {
        boolean exists = this.reports.containsKey(report) || this.reportsByName.containsKey(report);

        if (exists) {
            Object found = null;
            if (Functions.isNumeric(report)) {
                found = this.reports.get(report);
            } else {
                found = this.reportsByName.get(report);
            }

            if (found instanceof WFRMenuReport) {
                return ((WFRMenuReport) found).isLoaded();
            } else {
                return found != null;
            }
        } else {
            return exists;
        }
    }

    /**
     * Retorna um formulário pelo código ou GUID informado, carregando-o caso ainda não esteja carregado.
     * 
     * Returns a form by code or GUID, loading it if not loaded yet.
     * 
     * @param code código ou GUID do formulário
     * @param db instância da conexão com o banco de dados
     * @throws Exception
     * @return o objeto WFRForm correspondente
     */
    public WFRForm getForm(String code, DBConnection db) throws Exception {
        WFRForm form = null;
        if ((form = forms.get(code)) == null) {
            if ((form = formsByGuid.get(code)) == null) {
                form = loadForm(db, code);
            }
        }

        return form;
    }

    /**
     * Retorna os tipos de dados do sistema corrente.
     * 
     * Returns the data types of the current system.
     * 
     * @return todos os tipos de dados do sistema em questão
     */
    public Map<String, WFRDataType> getAllDataTypes() {
        return dataTypes;
    }

    /**
     * Retorna o valor da constante de sistema informada, usando os dados da interface HTML especificada.
     * 
     * Returns the value of the given system constant using the data of the specified HTML interface.
     * 
     * @param db conexão de referência com o banco de dados
     * @param htmlInterface interface HTML
     * @param name nome da constante
     * @param request requisição HTTP
     * @throws Exception
     * @return valor da constante
     */
    public Object getSystemConstant(DBConnection db, HTMLInterface htmlInterface, String name, HttpServletRequest request) throws Exception {
        return getSystemConstant(db, htmlInterface.getData(), htmlInterface.isDevelopmentMode(), name, request);
    }

    /**
     * Retorna o objeto que gerencia os scripts Javascript deste sistema.
     * 
     * Returns the object that manages the javascript script of this system.
     * 
     * @return gerenciador de scripts Javascript
     */
    public WFRRuleJSSystemManager getJSManager() {
        return this.jsManager;
    }

    /**
     * Cria os formulários do sistema a partir de um arquivo XML.
     * 
     * Creates system forms from a XML file.
     * 
     * @param file objeto File contendo o formulário em formato XML
     * @param externals se o formulário é externo ao sistema
     * @throws Exception
     * @see #createXMLForms(java.lang.String, boolean)
     */
    protected void createXMLForms(File file, boolean externals) throws Exception {
        createXMLForms(file.getCanonicalPath(), externals);
    }

    /**
     * Obtém o objeto DBMetada relativo ao banco de dados ao qual o sistema se encontra conectado.
     * 
     * Gets the DBMetada object referring to database to which system is connected.
     */
    public DBMetadata getMetadata() {
        return metadata;
    }

    /**
     * Cria uma nova conexão com o banco de dados para o sistema.
     * 
     * Creates a new connection to database for the system.
     * 
     * @throws Exception
     */
    private void createConnection() throws Exception {
        db = DBConnection.createConnection(file);
        
        createSystemProperties();

        db.createSubconnections(this);
        subConnectionsList = db.saveSubConnections(WFRConfig.systemsDir() + a.a("") + getCode() + a.a(""));

        config = WFRConfig.database();
        database = DBConnection.convert(file).getDBType();

        String host = WFRConfig.config().get(a.a(""), a.a("")), port = WFRConfig.config().get(a.a(""), a.a(""));
        host = host.length() > 0 ? host : this.db.getServer().trim();
        Integer iport = 9192;
        try {
            iport = new Integer(port);
        } catch (Exception e) {
        }
        this.cap = new WFRDigitalCapture(host, iport);

        this.metadata = db.getMetaData();
    }

    private void checkSerial(WFRData data, PrintWriter out, HttpServletRequest request, boolean instance, HTMLInterface htmlinterface) throws Exception {
        if (this.freePassport) {
            List<WFRAction> actions = getActions(a.a(""));
            this.serialVerify = true;

            if (actions != null && !actions.isEmpty()) {
                WFRAction action = actions.get(0);
                String method = action.getParam(a.a(""));
                try {
                    WFRRuleClient rc = new WFRRuleClient(this, data, out, request);
                    WFRFormData formData = new WFRFormData();
                    WFRRule rule = this.ruleManager.getRuleClass(method, rc, data.connection(), formData, instance);
                    data.connection().startTransactionIfNecessary();
                    Variant r = rule.execute();
                    this.serialVerify = r.getBoolean();
                    data.connection().commitTransaction();
                } catch (Exception e) {
                    logger.error("", this.code, a.a("") + method + a.a(""), e);
                    try {
                        if (data != null) {
                            data.connection().rollbackTransaction();
                        }
                    } catch (Exception ex) {
                        logger.error("", this.code, a.a("") + method + a.a(""), ex);
                    }

                    throw new WFRRuleException(ExceptionMessage.ERROR_RULE_EXECUTION_ON_SERIAL_CHECK, method);
                }

            }

            if (!this.serialVerify && serialForm != null) {
                HTMLForm f = new HTMLForm(htmlinterface, this, serialForm.getCodeStr(), data, out, true, true, request);

                out.println("");
                out.println(f.getFormOpenCommand());
                out.println("");

                throw new WFRException(ExceptionMessage.INFO_SYSTEM_SERIAL_DEFINITION_TRY, this.getCode());
            }
        } else {
            this.checkSerial(data.connection());
        }
    }

    /**
     * Cria as instruções de fluxo do sistema a partir de um arquivo XML referenciado por um objeto File.
     * 
     * Creates system flow instructions from a XML file referenced by a File instance.
     * 
     * @param file objeto de File correspondente ao arquivo XML
     * @param externals se as instruções são externas ao sistema
     * @throws Exception
     * @see #createXMLRules(java.lang.String, boolean)
     */
    protected void createXMLRules(File file, boolean externals) throws Exception {
        createXMLRules(file.getCanonicalPath(), externals);
    }

    public SystemSecurityProperties getSecurityProperties() {
        return securityProperties;
    }

    public static boolean isProfessionalType() {
        return WEBRUN_TYPE.equals(PROFESSIONAL);
    }

    /**
     * Carrega o dicionário de dados caso o mesmo não seja carregado pela classe de uma instância do sistema.
     * Deve ser implementado pela classe que herda o sistema de acordo com o tipo de sistema que ela descreve.
     * 
     * Loads data dictionary if not loaded by a class that system instance. It Must be implemented by the class that inherits the system according to descrived system type.
     * 
     * @throws Exception
     * @return entradas do dicionário de dados
     */
    protected abstract List<WebrunProperties> createSystemDataDictionary() throws Exception;

    /**
     * Retorna as propriedades do sistema.
     * 
     * Returns the system properties.
     * 
     * @return propriedades do Webrun
     */
    public WebrunProperties getProperties() {
        return properties;
    }

    public abstract Map<String, List<WFRAction>> getAllActions();

    private DBPool.DBPoolProperties getPoolProperties() {
        if (this.poolProperties == null) {
            this.poolProperties = new DBPool.DBPoolProperties();
            this.poolProperties.id = RandomGUID.newGUID();
            if (this.getAdvancedProperty(a.a("")).length() > 0) {
                this.poolProperties.initialSize = Integer.parseInt(this.getAdvancedProperty(a.a("")));
            }
            if (this.getAdvancedProperty(a.a("")).length() > 0) {
                this.poolProperties.maxActive = Integer.parseInt(this.getAdvancedProperty(a.a("")));
            }
            if (this.getAdvancedProperty(a.a("")).length() > 0) {
                this.poolProperties.maxWait = Integer.parseInt(this.getAdvancedProperty(a.a("")));
            }
            if (this.getAdvancedProperty(a.a("")).length() > 0) {
                this.poolProperties.minIdle = Integer.parseInt(this.getAdvancedProperty(a.a("")));
            }
            if (this.getAdvancedProperty(a.a("")).length() > 0) {
                this.poolProperties.maxIdle = Integer.parseInt(this.getAdvancedProperty(a.a("")));
            }
        }
        return this.poolProperties;
    }

    /**
     * Obtém o formulário de registro serial do sistema.
     * 
     * Gets the serial registration form of the system.
     * 
     * @return WFRForm correspondente ao formulário do serial
     */
    public WFRForm getSerialForm() {
        return serialForm;
    }

    /**
     * Recarrega os itens de menu do sistema.
     * 
     * Reloads the menu items of the system.
     * 
     * @param dbInstance instância da conexão atual com o banco de dados
     * @throws java.lang.Exception
     */
    public synchronized void reloadMenus(DBConnection dbInstance) throws Exception {
        logger.info("", this.code, a.a(""));
        this.db = dbInstance;
        this.menus = createSystemMenus(dbInstance);
    }

    public boolean getExternalAccess() {
        return this.externalAccess;
    }

    public SystemAdvancedProperties getAdvancedProperties() {
        return systemAdvancedProperties;
    }

    @Override
    public String toString() {
        return code;
    }

    public static boolean isStandardType() {
        return WEBRUN_TYPE.equals(STANDARD);
    }

    public static boolean isEnterpriseType() {
        return WEBRUN_TYPE.equals(ENTERPRISE);
    }

    /**
     * Obtém uma lista dos menus do sistema na forma de objetos WFRMenu.
     * 
     * Gets the menus list in the form of WFRMenu objects.
     * 
     * @return lista de menus do sistema
     */
    public List<WFRMenu> getMenus() {
        return menus;
    }

    /**
     * Busca no Banco de Dados o Dicionário para ser Usado na Interface.
     * 
     * Fetches from the database the dictionary for use in the interface
     */
    public void loadDataDictonary() throws Exception {
        loadDefaults(createSystemDataTypes(), createSystemDataDictionary());
    }

    /**
     * Indica se o sistema possui relatórios embutidos.
     * 
     * @return true caso o sistema possua relatórios embutidos
     */
    public boolean hasEmbeddedReports() {
        return this.hasEmbeddedReports;
    }

    /**
     * Recria os acessos do sistema.
     * 
     * Recreates the system accesses.
     * 
     * @param dbInstance instância da conexão atual com o banco de dados
     * @throws Exception
     */
    public void redoAccess(DBConnection dbInstance) throws Exception {
        logger.info("", this.code, a.a(""));
        newAccess(dbInstance);

        skin = new WFRSkin(this, this.getAccess());
    }

    /**
     * Obtém a configuração desejada para o banco de dados do sistema.
     * 
     * Gets the desired setting for the system database.
     * 
     * @param option opção desejada
     * @return valor configurado
     */
    public String getConfig(String option) {
        return config.get(database, option);
    }

    /**
     * Cria os formulários para manutenção de acessos da instância do sistema.
     * 
     * Creates the access management forms for system instances.
     * 
     */
    protected void createAccessForms() {
        try {

            XPath xpath = XPath.newInstance(a.a(""));
            String fileName = WFRConfig.dir() + a.a("") + this.db.getDriverName() + a.a("");

            if (!new File(fileName).exists()) {
                fileName = WFRConfig.dir() + a.a("");
            }

            Document doc = Functions.parseXML(fileName, null, false);
            List nodes = xpath.selectNodes(doc);

            for (int i = 0; i < nodes.size(); i++) {
                WFRForm form = new WFRXMLForm(this, db, (Element) nodes.get(i));
                form.setOnlyManager(true);
                form.setProperty(ComponentProperty.IDIOMA_BASE, a.a(""));
                addForm(form);
            }
        } catch (Exception e) {
            logger.error("", this.code, e);
        }
    }

    /**
     * Extrai a senha da chave informada.
     * 
     * Extracts the password from the given key.
     * 
     * @param s chave
     * 
     * @return Senha extraída da chave
     */
    public static int extractPassword(String s) {
        s = s.toUpperCase();
        int r = 0, i, j;
        boolean asFive
                = (s.length() == 24);

        for (i = 0, j = 0; j < s.length(); i++, j++) {
            if (asFive && (j == 5 || j == 11 || j == 17 || j == 23)) {
                continue;
            }
            r += s.charAt(j);
        }

        return r;
    }

    public boolean isEditable() {
        return this.editable;
    }

    /**
     * Cria a instância do sistema correspondente ao arquivo informado.
     * 
     * Creates the system instance for the given file.
     * 
     * @param file arquivo contendo o registro do sistema
     * @throws java.lang.Exception
     * @return um objeto WFRSystem do sistema procurado
     */
    public static WFRSystem getInstance(WFREFile file) throws Exception {
        return getInstance(file, false);
    }

    /**
     * Obtém a propriedade avançada desejada do sistema, retornando uma string vazia caso a propriedade não seja localizada.
     * 
     * Gets the desired advanced property of the system. Returns an empty string if the property is not found.
     * 
     * @param option nome da opção
     * @return opção desejada
     */
    public String getAdvancedProperty(String option) {
        if (advancedProperties.containsKey(option)) {
            return advancedProperties.get(option);
        }
        return "";
    }

    /**
     * Obtém um formulário já carregado pelo seu GUID.
     * 
     * Gets a loaded form by its GUID.
     * 
     * @param code GUID do formulário
     * @return objeto WFRForm solicitado, caso encontrado. Do contrário retorna nulo
     */
    public WFRForm getFormByGuid(String code) {
        return formsByGuid.get(code);
    }

    /**
     * Registra o sistema com a chave fornecida via formulário.
     * 
     * Registers the system with the key provided by the form.
     * 
     * @param customer entidade do cliente para o nome de instância do sistema
     * @param serial chave serial
     * @throws Exception
     */
    public void setSerial(String customer, String serial) throws Exception {
        DBConnection _db = db.getNewDBConnection();

        try {
            WFRSerial sn = new WFRSerial();

            sn.setNomeEntidade(customer);
            sn.setCodigoSistema(this.realCode);
            sn.setChaveSerial(serial);

            _db.executeQuery(a.a("") + serial + a.a("") + this.realCode + a.a(""));

            // Atualiza o nome da entidade do cliente
            _db.executeQuery(a.a("") + this.entityTable + a.a("") + this.entityField + a.a("") + customer + a.a(""));
            this.entityName = customer;
            this.check = serial;

        } catch (Exception e) {
            _db.closeConnection();
            throw e;
        }
    }

    /**
     * Obtém os formulários carregados do sistema.
     * 
     * Gets the loaded forms of the system.
     * 
     * @return os formulários do sistema por código
     */
    public Map<String, WFRForm> getForms() {
        return forms;
    }

    /**
     * Adiciona um formulário ao sistema, caso ainda não exista.
     * 
     * Adds a form to the system if not present yet.
     * 
     * @param form formulário a ser adicionado
     */
    public void addForm(WFRForm form) {
        if (!this.forms.containsKey(form.getCodeStr())) {
            this.forms.put(form.getCodeStr(), form);
            this.formsByGuid.put(form.getGuid(), form);
        }
    }

    /**
     * Cria o sistema a partir de uma instância de WFREFile.
     * 
     * @param file definição de configuração do sistema
     * @throws java.lang.Exception
     */
    protected void create(WFREFile file) throws Exception {
        create(file, true);
    }

    /**
     * Obtém a lista dos fluxos expostos como serviços web.
     * 
     * Gets the list of flows exposed as web services.
     * 
     * @return lista de fluxos
     */
    public List<String> getWebServicesRules() {
        return this.webServicesRules;
    }

    public String getSQLLimitDate() {
        return SQLLimitDate;
    }

    /**
     * Retorna uma instância de WFRSystem para o arquivo especificado.
     * 
     * Returns an instance of WFRSystem for the specified file.
     * 
     * @param file arquivo de instância do sistema
     * @param instance true para criar diretamente um WFRDBSystem
     * @throws java.lang.Exception
     * @return instância do sistema buscado
     */
    public static WFRSystem getInstance(WFREFile file, boolean instance) throws Exception {
        try {
            if (instance) {
                WFRSystem system = new WFRDBSystem(file);
                return system;
            } else {
                File writtenSystem = new File(Functions.classFolder() + File.separatorChar + a.a("") + file.getCode().toLowerCase() + File.separatorChar + file.getRealCode().toUpperCase() + a.a(""));

                if (writtenSystem.exists()) {
                    Class clazz = Class.forName(a.a("") + file.getCode().toLowerCase() + a.a("")
                            + file.getRealCode().toUpperCase());

                    Constructor constructor = clazz.getConstructor(WFREFile.class);
                    Object[] args = new Object[]{file};
                    WFRSystem system = (WFRSystem) constructor.newInstance(args);
                    return system;
                } else if (Functions.stringToBoolean(file.getParameter(a.a("")))) {
                    return new CommandLineSystem(file);
                } else {
                    return new WFRDBSystem(file);
                }
            }
        } catch (Exception e) {
            if (e instanceof InvocationTargetException && e.getCause() != null && e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            } else {
                throw e;
            }
        }
    }

    /**
     * Cria um objeto WFRData a partir do login e senha informados e verifica o serial do sistema.
     * 
     * Creates a WFRData object from the login and password and checks the system serial.
     * 
     * @param user usuário de logon
     * @param pass senha do usuário
     * @param subConnection qual subconexão usar 
     * @param verPassword se True verifica a senha, false não
     * @throws java.lang.Exception
     * @return objeto WFRData do usuário autenticado
     */
    public WFRData logon(String user, String pass, String subConnection, boolean verPassword, String remoteHost, String remoteAddress, boolean instance, PrintWriter out, HttpServletRequest request, HTMLInterface htmlinterface) throws Exception {
        WFRData data = null;
        PreparedStatement psUser = null, psAccess = null;
        ResultSet rsUser = null, rsAccess = null;

        try {
            if (this.dbAuthentication) {
                data = new WFRData(this, htmlinterface, user, pass, subConnection);
                verPassword = false;

                WFREFile fileCache = new WFREFile(this.file.getLocalFile());
                fileCache.setParameter(config.get(database, a.a("")), user);
                fileCache.setParameter(config.get(database, a.a("")), pass);

                File cache = new File(Functions.temporaryFolder() + File.separatorChar + a.a("") + File.separatorChar + fileCache.caculateMemoryMD5() + a.a(""));
                if (!cache.exists()) {
                    fileCache.saveAs(cache);
                } else {
                    fileCache = new WFREFile(cache);
                }

                data.setFile(fileCache);
            } else {
                data = new WFRData(this, htmlinterface, subConnection);
            }

            //------------------------ INÍCIO DA VERIFICAÇÃO DE SERIAL -----------------------//
            this.checkSerial(data, out, request, instance, htmlinterface);

            //------------------------ FIM DA VERIFICAÇÃO DE SERIAL --------------------------//
            WFRAccessUser wfrAccessUser = null;
            boolean w_externalAccess = true;

            if (!this.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a(""))
                    || !user.equals(a.a("")) || !pass.equals(a.a(""))) {
                if (pass.indexOf(a.a("")) != -1 || user.indexOf(a.a("")) != -1) {
                    throw new WFRUserNotLogged(ExceptionMessage.ERROR_LOGON_INVALID_CHARACTERS);
                } else if (user.length() == 0 || pass.length() == 0) {
                    throw new WFRUserNotLogged(ExceptionMessage.ERROR_EMPTY_USER_OR_PASSWORD, user, pass);
                }

                Variant retRule = new Variant(Integer.valueOf(-1));
                this.defaultAuthentication = true;
                WFRRule authenticationRule = null;
                String authenticationMethod = null;
                List<WFRAction> actions = getActions(a.a(""));
                if (actions != null && actions.size() > 0) {
                    WFRAction action = actions.get(0);
                    authenticationMethod = action.getParam(a.a(""));
                }

                if (!this.authenticationRuleChecked && authenticationMethod != null) {
                    try {
                        WFRRuleClient rc = new WFRRuleClient(this, data, out, request);
                        WFRFormData formData = new WFRFormData();

                        authenticationRule = this.ruleManager.getRuleClass(authenticationMethod, rc, data.connection(), formData, instance);
                        this.defaultAuthentication = false;

                        data.connection().startTransactionIfNecessary();
                        retRule = authenticationRule.execute(VariantPool.get(user), VariantPool.get(pass));
                        data.connection().commitTransaction();
                    } catch (WFRCompileException e) {
                        logger.error("", this.code, a.a("") + authenticationMethod + a.a(""), e);
                        try {
                            if (data != null) {
                                data.connection().rollbackTransaction();
                            }
                        } catch (Exception ex) {
                            logger.error("", this.code, a.a("") + authenticationMethod + a.a(""), ex);
                        }
                        this.authenticationRuleChecked = false;
                        throw e;
                    } catch (Exception e) {
                        logger.error("", this.code, a.a("") + authenticationMethod + a.a(""), e);
                        try {
                            if (data != null) {
                                data.connection().rollbackTransaction();
                            }
                        } catch (Exception ex) {
                            logger.error("", this.code, a.a("") + authenticationMethod + a.a(""), ex);
                        }

                        if (authenticationRule != null) {
                            throw new WFRUserNotLogged(e);
                        } else {
                            this.authenticationRuleChecked = true;
                        }
                    }
                }

                if (!Functions.isNumeric(retRule.getString())) {
                    user = retRule.getString();
                    verPassword = false;
                    this.defaultAuthentication = true;
                } else if (retRule.getLong() == 0) {
                    this.defaultAuthentication = true;
                }

                if (!defaultAuthentication) {
                    if (retRule.getLong() == -1) {
                        throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED,
                                user, pass, getDescription());
                    } else {
                        boolean root = false;
                        if (retRule.getLong() == -9) {
                            root = true;
                        }

                        data.connection().setSession(getRealCode(), user, user, remoteHost, remoteAddress);
                        wfrAccessUser = getAccess(subConnection, data).getUser(user, data.connection(), retRule.getLong().intValue(),
                                'N', -1, new Date(new java.util.Date().getTime()), root);
                    }
                } else {
                    psUser = data.connection().getConnection().prepareStatement(a.a(""));

                    psUser.setString(1, user);
                    rsUser = psUser.executeQuery();
                    if (!rsUser.next()) {
                        throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD,
                                user, pass);
                    }

                    if (verPassword) {
                        String encPass = Functions.MD5AsString(rsUser.getString(a.a("")) + pass);

                        if (!encPass.equals(rsUser.getString(a.a("")))) {
                            throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, pass);
                        }
                    }

                    data.connection().setSession(this.getRealCode(), user, user, remoteHost, remoteAddress);

                    wfrAccessUser = getAccess(subConnection, data).getUser(user, data.connection());
                    if (!wfrAccessUser.isManagerOf(this.getCode())) {
                        psAccess = data.connection().getConnection().prepareStatement(a.a(""));

                        psAccess.setInt(1, rsUser.getInt(a.a("")));
                        psAccess.setString(2, this.getRealCode());

                        rsAccess = psAccess.executeQuery();
                        if (!rsAccess.next()) {
                            throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED,
                                    user, pass, getDescription());
                        }

                        if (!rsAccess.getString(a.a("")).equals("")) {
                            throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED,
                                    user, pass, getDescription());
                        }

                        w_externalAccess = rsAccess.getString(a.a("")).equals("");
                    }

                }

                boolean externalAccess = true;
                // Verificação se o acesso é de fora da rede corporativa
                List aStrings = WFRConfig.config().getList(a.a(""), a.a(""));
                for (int i = 0; i < aStrings.size(); i++) {
                    Pattern pattern = Pattern.compile((String) aStrings.get(i));
                    Matcher matcher = pattern.matcher(remoteAddress);

                    if (matcher.matches()) {
                        externalAccess = false;
                        break;
                    }
                }

                if (externalAccess) {
                    List vStrings = WFRConfig.config().getList(a.a(""), a.a(""));

                    if (vStrings.size() > 0) {
                        externalAccess = false;
                    }

                    for (int i = 0; i < vStrings.size(); i++) {
                        Pattern pattern = Pattern.compile((String) vStrings.get(i));
                        Matcher matcher = pattern.matcher(remoteAddress);

                        if (matcher.matches()) {
                            externalAccess = true;
                            break;
                        }
                    }
                }

                //------------------------- INÍCIO DA VERIFICAÇÃO DE GRUPOS ----------------------//
                if (!wfrAccessUser.isManagerOf(this.getCode())) {
                    if (wfrAccessUser.getGroups().isEmpty()) {
                        throw new WFRUserNotLogged(ExceptionMessage.ERROR_ACCESS_GROUP_NOT_ASSOCIATED,
                                user, pass);
                    } else if (!w_externalAccess && !externalAccess) {
                        throw new WFRUserNotLogged(ExceptionMessage.ERROR_INTERNAL_ACCESS_ONLY,
                                user, pass);
                    } else {
                        // Obtem a lista de endereços bloqueados.
                        List blockedAddresses = WFRConfig.config().getList(a.a(""), a.a(""));
                        boolean ipAllowed = true;

                        for (int i = 0; i < blockedAddresses.size(); i++) {
                            Pattern pattern = Pattern.compile((String) blockedAddresses.get(i));
                            Matcher matcher = pattern.matcher(remoteAddress);

                            if (matcher.matches()) {
                                ipAllowed = false;
                                break;
                            }
                        }

                        if (!ipAllowed) {
                            throw new WFRUserNotLogged(ExceptionMessage.ERROR_BLOCKED_IP,
                                    user, pass);
                        }
                    }
                }

                //---------------------- FIM DA VERIFICAÇÃO DE PERMISSÃO DE ACESSO ---------------------//
                wfrAccessUser.checkAccessPeriodExpiredAtLogon();

                wfrAccessUser.setInternal(externalAccess);
            } else {
                wfrAccessUser = WFRAccessUser.DEFAULT_USER;
            }

            data.setUser(wfrAccessUser);
        } catch (Exception e) {
            if (data != null) {
                data.close();
            }
            throw e;
        } finally {
            DBConnection.close(psAccess);
            DBConnection.close(psUser);
            DBConnection.close(rsUser);
            DBConnection.close(rsAccess);
        }

        return data;
    }

    public WFRDigitalCapture getDigitalCapture() {
        return this.cap;
    }

    /**
     * Obtém a propriedade avançada desejada do sistema.
     * 
     * Gets the desired advanced property of the system.
     * 
     * @param option nome da opção
     * @param defaultValue valor retornado caso a opção não exista
     * @return opção desejada
     */
    public String getAdvancedProperty(String option, String defaultValue) {
        if (advancedProperties.containsKey(option)) {
            return advancedProperties.get(option);
        }
        return defaultValue;
    }

    protected void loadSystem(WebrunProperties properties) throws Exception {
        /**
         * Checa versão
         */
        try {
            if (properties.getString(a.a("")) != null) {
                dbVersion = Functions.convertVersion(properties.getString(a.a("")));
            }
        } catch (Exception e) {
        }

        logger.info("", this.code, a.a("") + properties.getString(a.a("")) + a.a(""));

        description = properties.getString(a.a(""));
        resume = properties.getString(a.a(""));
        image = new WFRImage(this, this.db, properties.getInt(a.a("")));
        iconImage = new WFRImage(this, this.db, properties.getInt(a.a("")));

        SQLLimitDate = properties.getString(a.a(""));
        SQLEntityData = properties.getString(a.a(""));
        SQLInfoData = "";
        SQLInfoData = properties.getString(a.a(""), true);

        check = properties.getString(a.a(""));

        boolean r = true;
        if (WEBRUN_TYPE.equals(WFRSystem.STANDARD)) {
            if (check.length() == 24) {
                freePassport = passportCalculate(WFRSystem.STANDARD, realCode, this.description, this.resume) == extractPassword(check);
                if (!freePassport) {
                    freePassport = passportCalculate(WFRSystem.PROFESSIONAL, realCode, this.description, this.resume) == extractPassword(check);
                }
                if (!freePassport) {
                    freePassport = passportCalculate(WFRSystem.ENTERPRISE, realCode, this.description, this.resume) == extractPassword(check);
                }
                if (!freePassport) {
                    freePassport = passportCalculate(WFRSystem.LEGACY, realCode, this.description, this.resume) == extractPassword(check);
                }
            } else if (check.length() == 25) {
                freePassport = false;
                r = false;
            }
        } else if (WEBRUN_TYPE.equals(WFRSystem.PROFESSIONAL)) {
            freePassport = passportCalculate(WFRSystem.PROFESSIONAL, realCode, this.description, this.resume) == extractPassword(check);
            if (!freePassport) {
                freePassport = passportCalculate(WFRSystem.STANDARD, realCode, this.description, this.resume) == extractPassword(check);
            }
        } else if (WEBRUN_TYPE.equals(WFRSystem.LEGACY)) {
            freePassport = passportCalculate(WFRSystem.LEGACY, realCode, this.description, this.resume) == extractPassword(check);
        }

        if (!freePassport && r) {
            throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, "");
        }

        if (!freePassport) {
            if (SQLEntityData == null || SQLEntityData.trim().length() <= 3) {
                throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);
            }

            if (SQLLimitDate == null || SQLLimitDate.trim().length() <= 3) {
                throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
            }

            if (isSignatured(SQLEntityData) && isSignatured(SQLLimitDate)) {
                SQLEntityData = Functions.xorDecrypt(Base64Decoder.decode(SQLEntityData.substring(3)));
                SQLLimitDate = Functions.xorDecrypt(Base64Decoder.decode(SQLLimitDate.substring(3)));
            }

            ResultSet rs = null;
            try {
                rs = this.db.getResultSet(SQLEntityData);
                if (rs.next()) {
                    this.entityName = rs.getString(1);
                    this.entityField = rs.getMetaData().getColumnName(1);
                }
                this.entityTable = WFRData.getMainTable(SQLEntityData);
            } finally {
                DBConnection.close(rs);
            }
        }

        createForms(createFormList());
        this.menus = createSystemMenus(this.db);

        logger.info("", this.code, a.a("") + properties.getString(a.a("")) + a.a(""));
    }

    public String getSQLEntityData() {
        return SQLEntityData;
    }

    /**
     * Obtém o formulário principal do sistema.
     * 
     * Gets the main form of the system.
     * 
     * @return WFRForm correspondente ao formulário principal
     */
    public abstract WFRForm getForm();

    public boolean isClosed() {
        return closed;
    }

    /**
     * Adiciona um formulário no sistema corrente pelo seu código.
     * 
     * Adds a form in the current system by its code.
     * 
     * @param form formulário a ser adicionado
     * @param menuSource menu de origem do formulário
     */
    public void addForm(WFRForm form, WFRMenuItem menuSource) {
        this.forms.put(String.valueOf(form.getCode()), form);
    }

    public void loadDefaults(List<WebrunProperties> datatypes, List<WebrunProperties> dictionary) throws Exception {
        logger.info("", this.code, a.a(""));
        defaults = new HashMap<String, WFRField>();
        dataTypes = new HashMap<String, WFRDataType>();
        dataTypesByName = new HashMap<String, WFRDataType>();

        // Tipos de dados
        Iterator<WebrunProperties> it = datatypes.iterator();
        while (it.hasNext()) {
            WebrunProperties properties = it.next();

            WFRDataType dataType = new WFRDataType(properties.getInt(a.a("")),
                    properties.getString(a.a("")), properties.getString(a.a("")), properties.getString(a.a("")), this);

            dataTypes.put(properties.getString(a.a("")).trim(), dataType);
            dataTypesByName.put(properties.getString(a.a("")) != null ? properties.getString(a.a("")).trim() : "", dataType);
        }

        // Dicionário
        it = dictionary.iterator();
        while (it.hasNext()) {
            WebrunProperties properties = it.next();

            WFRDataType type = null;
            if (properties.getString(a.a("")) != null) {
                type = dataTypes.get(properties.getString(a.a("")).trim());
            }

            WFRField field = new WFRField(this, properties.getString(a.a("")), properties.getString(a.a("")), properties.getString(a.a("")), properties.getString(a.a("")), type);

            defaults.put((field.getTable().trim() + a.a("") + field.getField().trim()).toUpperCase(), field);
        }
    }

    protected void beforeCreate() throws Exception {

    }

    private void createForms(List<WFRForm> formList) throws Exception {
        Iterator<WFRForm> it = formList.iterator();
        while (it.hasNext()) {
            WFRForm form = it.next();
            this.forms.put(form.getCodeStr(), form);
            this.formsByGuid.put(form.getGuid(), form);
        }
    }

    /**
     * Obtém o acesso da conexão de dados da requisição corrente ou, não havendo, o acesso padrão.
     * 
     * Gets the access of the current request's data connection or, if there is none, the default access.
     * 
     * @return acesso do sistema
     */
    public WFRAccess getAccess() {
        try {
            String dataConnection = a.a("");
            HttpServletRequest request = null;
            HTMLInterface htmlInterface = null;
            if ((request = HTMLInterface.CURRENT_REQUEST.get()) != null
                    && (htmlInterface = (HTMLInterface) request.getAttribute(a.a(""))) != null && htmlInterface.getData() != null) {
                WFRData data = htmlInterface.getData();
                dataConnection = data.getDataConnection();
                return getAccess(dataConnection, data);
            }
        } catch (Exception e) {
            logger.error(e);
        }

        return access.get(a.a(""));
    }

    /**
     * Cria o sistema a partir de uma instância de WFREFile.
     * 
     * @param file definição de configuração do sistema
     * @param createCollections se as coleções de formulários devem ser criadas
     * @throws java.lang.Exception
     */
    protected void create(WFREFile file, boolean createCollections) throws Exception {
        beforeCreate();

        this.file = file;
        code = file.getCode();
        realCode = code.substring(0, 3);
        dbAuthentication = Functions.stringToBoolean(file.getParameter(a.a("")));

        if (createCollections) {
            forms = new HashMap<String, WFRForm>();
            this.formsByGuid = new HashMap<String, WFRForm>();
        }

        this.editable = WFRConfig.config().getList(a.a(""), a.a("")).contains(this.realCode);

        //------------------------- INÍCIO DA REMOÇÃO DAS IMAGENS DO WEBRUN -------------------//
        deleteImages();

        //------------------------ FIM DA REMOÇÃO DAS IMAGENS DO WEBRUN -----------------------//
        createConnection();
        String sAdvProp = Functions.mapToString(WFRConfig.config().getMapStringItems(a.a("")), "", "\n").trim();
        String sAdvPropLocal = getProperty(ComponentProperty.AVANCADO).trim();
        if (sAdvProp.length() > 0) {
            if (sAdvPropLocal.length() > 0) {
                sAdvPropLocal = "\n" + sAdvPropLocal;
            }

            sAdvPropLocal = sAdvProp + sAdvPropLocal;
        }

        advancedProperties = Functions.stringToMap(sAdvPropLocal, "\n", "");
        securityProperties = new SystemSecurityProperties(this);

        systemAdvancedProperties.disableShortcuts = Functions.stringToBoolean(getAdvancedProperty(a.a(""), a.a("")));
        systemAdvancedProperties.callOnClickOnFormEnter = Functions.stringToBoolean(getAdvancedProperty(a.a(""), a.a("")));
        importAllJSScripts = Functions.stringToBoolean(getAdvancedProperty(a.a(""), ""));

        // ------------------------- INÍCIO DA CRIAÇÃO DO DICIONÁRIO DE DADOS --------------------//
        this.loadDefaults(createSystemDataTypes(), createSystemDataDictionary());

        //------------------------ INÍCIO DA CRIAÇÃO DE TRADUÇÕES DO SISTEMA -------------------//
        applicationResources = new ApplicationResources(this, db);
        applicationResources.generateTranslationsFile();

        //------------------------ INÍCIO DO MANEJO DE FUNÇÕES JAVA E JAVASCRIPT ---------------------//
        this.flowMethodsManager = new FlowMethodsManager(this);
        this.flowMethodsManager.setWebrunFunctions(db);
        this.flowMethodsManager.compileJavaFunctions();
        this.flowMethodsManager.compileJavascriptFunctions();
        this.flowMethodsManager.removeFromSession();
        this.jsManager = new WFRRuleJSSystemManager(this);
        if (this instanceof WFRDBSystem) {
            this.jsManager.processRules(db);
        }

        //------------------------ INÍCIO DA CRIAÇÃO DE REGRAS E FLUXOS -----------------------//
        this.ruleManager = new WFRRuleManager(this);

        loadSystem(properties);

        //------------------------------------ INÍCIO DA CRIAÇÃO DOS FORMULÁRIOS DE ACESSO --------------------------//
        createAccessForms();

        access.put(a.a(""), new WFRAccess(this, db));

        skin = new WFRSkin(this, getAccess());

        String tempEnable = WFRConfig.config().get(a.a(""), a.a(""));
        isJobActivated = tempEnable.trim().length() > 0 && Functions.stringToBoolean(tempEnable)
                && Functions.tableExists(a.a(""), db) && Functions.tableExists(a.a(""), db);

        if (isJobActivated) {
            // Procedimento para inicializar a thread de Trabalhos Automáticos do Webrun
            flowJob = new FlowJobController(this);
            flowJob.setPriority(Thread.NORM_PRIORITY + 5);
            flowJob.start();
        }

        this.externalForms = Functions.stringToList(getProperty(ComponentProperty.FORMULARIOS_EXTERNOS), "\n");
        this.externalReports = Functions.stringToList(getProperty(ComponentProperty.RELATORIOS_EXTERNOS), "\n");
        this.externalRules = Functions.stringToList(getProperty(ComponentProperty.FLUXOS_EXTERNOS), "\n");
        this.webServicesRules = Functions.stringToList(getProperty(ComponentProperty.WEB_SERVICES), "\n");

        this.webRules = Functions.stringToList(this.getProperty(ComponentProperty.FLUXOS_WEB), "\n");
        
        //------------------------------------ INÍCIO DA CRIAÇÃO DO FORMULÁRIO SERIAL -------------------------------------//
        String formCodeSerial = this.getProperty(ComponentProperty.FORMULARIO_DO_SERIAL);
        if (formCodeSerial.length() > 0 && !formCodeSerial.equals("")) {
            this.serialForm = this.getForm(formCodeSerial, this.db);
            this.setFormAsExternal(this.serialForm);
        }

        logger.debug(a.a(""));

        WebServiceExporter exporter = new WebServiceExporter(this, this.db);
        exporter.export();

        // ------------------------------------- INÍCIO DA CRIAÇÃO DAS LISTAS DE FORMULÁRIOS E RELATÓRIOS EXTERNOS -------------------------//
        int i = 0;
        int count = this.externalForms.size();
        while (i < count) {
            try {
                WFRForm f = this.getForm(this.externalForms.get(i++), db);
                this.externalForms.add(f.getCodeStr());
            } catch (Exception e) {
            }
        }

        i = 0;
        count = this.externalReports.size();
        while (i < count) {
            String code = this.externalReports.get(i++);

            ResultSet rs = null;
            try {
                rs = this.db.getResultSetParameterized(a.a(""), realCode, code);

                if (rs.next()) {
                    this.externalReports.add(rs.getString(a.a("")));
                }
            } finally {
                DBConnection.close(rs);
            }
        }

        if (this.isReloadable()) {
            new AutoDeploy(this).process();
        }

        String direct = WFRConfig.dir() + File.separator + a.a("") + File.separator + a.a("") + this.getRealCode().toLowerCase();
        this.hasEmbeddedReports = (new File(direct)).exists();

        afterCreate();

        db.closeConnection();
    }

    public String getDescription() {
        return Functions.translate(description, (String) null, this.applicationResources);
    }

    public boolean importAllJSScripts() {
        return importAllJSScripts;
    }

    protected abstract WFRForm loadForm(DBConnection db, String code) throws Exception;

    /**
     * Adiciona um relatório à lista de relatórios do sistema.
     * 
     * Adds a report to list of reports from the system.
     * 
     * @param report WFRMenuReport correspondente ao relatório
     * @throws Exception
     */
    public void addReport(WFRMenuReport report) throws Exception {
        this.reports.put(String.valueOf(report.getDBCode()), report);
    }

    /**
     * Carrega a lista dos tipos de dados do sistema.
     * 
     * Loads the data types list of the system.
     * 
     * @throws Exception
     */
    protected abstract List<WebrunProperties> createSystemDataTypes() throws Exception;

    public List<String> getExternalForms() {
        return this.externalForms;
    }

    /**
     * Obtém a propriedade desejada.
     * 
     * Gets the desired property.
     * 
     * @param property propriedade desejada
     * 
     * @return o valor da propriedade
     */
    public abstract String getProperty(ComponentProperty property);

    public String getCode() {
        return code;
    }

    /**
     * Retorna as informações do cliente obtidas pela instrução SQL de informações do sistema.
     * 
     * Returns the customer information obtained by the system info SQL statement.
     * 
     * @param db uma sessão do banco
     */
    public String getInfoData(DBConnection db) throws Exception {
        if (SQLInfoData.length() > 0) {
            String info = "";
            try {
                ResultSet rs = null;
                try {
                    rs = db.getResultSet(SQLInfoData, 1);
                    if (rs.next()) {
                        info = a.a("") + rs.getString(1) + a.a("");
                    }
                } finally {
                    DBConnection.close(rs);
                }
            } catch (Exception e) {
                logger.error("", this.code, a.a(""), e);
            }

            return info;
        }

        return "";
    }

    /**
     * Cria uma nova conexão com o banco de dados para a instância do sistema com o usuário e a senha informados.
     * 
     * Creates a new connection to database for a system instance with the given user and password.
     * 
     * @param user usuário de acesso ao banco
     * @param pass senha do usuário
     * @return uma nova conexão do banco de dados
     * @throws Exception
     */
    public DBConnection getNewDBConnection(String user, String pass) throws Exception {
        return getNewDBConnection(user, pass, null, null);
    }

    /**
     * Recarrega um formulário do Webrun.
     * 
     * Reloads a form of Webrun.
     * @param code código ou GUID do identificador
     * @param db uma instância da conexão com o banco de dados do Webrun
     * @throws Exception
     */
    public abstract void reloadForm(String code, DBConnection db) throws Exception;

    public Map<String, WFRDataType> getAllDataTypesByName() {
        return dataTypesByName;
    }

    public ApplicationResources getApplicationResources() {
        return applicationResources;
    }

    /**
     * Obtém a lista de ações do sistema para o código informado.
     * 
     * Gets the list of system actions for the given code.
     * 
     * @return lista de ações
     */
    public abstract List<WFRAction> getActions(String code);

    /**
     * Obtém um relatório do sistema.
     * 
     * Gets a report of the system.
     * 
     * @throws Exception
     * @return o relatório correspondente
     */
    public abstract WFRReport getReport(String code, DBConnection db) throws Exception;

    /**
     * Retorna o valor da constante de sistema especificada, de acordo com o usuário atual e a sua requisição.
     * 
     * Returns the value of the specified system constant depending on the current user and his request.
     * 
     * @param db conexão atual com o banco de dados
     * @param data informações de autenticação
     * @param development define o ambiente como desenvolvimento ou produção
     * @param name nome da constante
     * @param request requisição HTTP
     * @throws Exception
     * @return o valor da constante, ou nulo caso não seja encontrada
     */
    public Object getSystemConstant(DBConnection db, WFRData data, boolean development, String name, HttpServletRequest request) throws Exception {
        if (request == null) {
            request = HTMLInterface.CURRENT_REQUEST.get();
        }

        Object o = null;

        if (name.equalsIgnoreCase(a.a(""))) {
            o = new java.sql.Date(new java.util.Date().getTime());
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = new java.sql.Timestamp(new java.util.Date().getTime());
        } else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a(""))
                || name.equalsIgnoreCase(a.a(""))) {
            o = db.getAccessUser().getCode();
        } else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a(""))) {
            o = db.getAccessUser().getLogin();
        } else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a(""))) {
            o = db.getAccessUser().isRootManager() ? "" : "";
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = new SimpleDateFormat("").format(new java.util.Date());
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = new SimpleDateFormat("").format(new java.util.Date());
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = new SimpleDateFormat(a.a("")).format(new java.util.Date());
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = new SimpleDateFormat(a.a("")).format(new java.util.Date());
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = new SimpleDateFormat(a.a("")).format(new java.util.Date());
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = new RandomGUID().toString();
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = data.connection().getConnectionID();
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = data.connection().getConnectionGUID();
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = data.getHtmlInterface().getRemoteAddress();
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = data.getHtmlInterface().getRemoteHost();
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = Math.round(Math.random() * 9);
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = Math.round(Math.random() * 99);
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = Math.round(Math.random() * 999);
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = Math.round(Math.random() * 99999);
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = Math.round(Math.random() * 999999);
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = Math.round(Math.random() * 9999999);
        } else if (name.equalsIgnoreCase(a.a(""))
                || name.equalsIgnoreCase(a.a(""))) {
            o = this.getRealCode();
        } else if (name.equalsIgnoreCase(a.a(""))) {
            o = this.getDescription();
        } else if (name.toLowerCase().startsWith(a.a(""))) {
            String param = name.split("")[1].trim();
            o = this.getConfig(param);
        } else if (name.toLowerCase().startsWith(a.a(""))) {
            String config = name.split("")[1].trim();
            String param = name.split("")[2].trim();
            o = WFRConfig.config().get(config, param);
        } else if (name.toLowerCase().startsWith(a.a(""))) {
            String param = name.split("")[1].trim();
            o = this.getProperty(ComponentProperty.getByDescription(param));
        } else if (name.toLowerCase().startsWith(a.a(""))) {
            String param = name.split("")[1].trim();
            o = this.getAdvancedProperty(param);
        } else if (name.toLowerCase().startsWith(a.a(""))) {
            String[] params = name.split("");
            String formCode = params[1].trim();
            String field = "";
            int i = 2, count = params.length;
            while (i < count) {
                if (field.length() != 0) {
                    field += a.a("");
                }
                field += params[i++].trim();
            }

            WFRForm form = null;
            if (!Functions.isNumeric(formCode) && !formCode.startsWith(a.a(""))) {
                if (formCode.length() == 32) {
                    formCode = a.a("") + formCode.subSequence(0, 8) + a.a("") + formCode.subSequence(8, 12) + a.a("")
                            + formCode.subSequence(12, 16) + a.a("") + formCode.subSequence(16, 20) + a.a("")
                            + formCode.substring(20) + a.a("");
                }
            }

            form = getForm(formCode, db);

            ResultSet rs = data.getFormResultSet(form.getCodeStr());
            if (data.hasData(rs)) {
                o = rs.getObject(field);
            }
        } else if (name.toLowerCase().startsWith(a.a(""))) {
            String param = name.split("")[1].trim();
            Object sessionObject = request.getSession().getAttribute(param);

            if (sessionObject instanceof Variant) {
                o = ((Variant) sessionObject).getObject();
            } else {
                o = sessionObject;
            }
        } else if (name.toLowerCase().startsWith(a.a(""))) {
            String ruleRef = name.split("")[1].trim();
            try {
                WFRRuleClient rc = new WFRRuleClient(this, data, new PrintWriter(new StringWriter()), request);
                WFRFormData formData = new WFRFormData();
                WFRRule rule = this.ruleManager.getRuleClass(ruleRef, rc, data.connection(), formData, development);
                data.connection().startTransactionIfNecessary();
                Variant value = rule.execute();
                data.connection().commitTransaction();

                o = value.getObject();
            } catch (Exception e) {
                data.connection().rollbackTransaction();
                logger.error("", this.code, a.a("") + ruleRef + a.a(""), e);
            }
        } else if (name.toLowerCase().startsWith(a.a("")) && request != null) {
            String param = name.split("")[1].trim();
            WFRForm form = data.getSystem().getForm(request.getParameter(a.a("")), data.connection());

            if (form != null) {
                WFRComponent field = form.getComponentByName(param);
                if (field != null) {
                    String fieldValue = request.getParameter(a.a("") + field.getCode());
                    if (fieldValue != null && fieldValue.length() == 0) {
                        fieldValue = null;
                    }
                    o = fieldValue;
                }
            }
        }

        return o;
    }

    /**
     * Recarrega um relatório do Webrun.
     * 
     * Reloads a report of Webrun.
     * 
     * @param code código ou GUID do identificador
     * @throws Exception
     */
    public abstract void reloadReport(String code) throws Exception;

    /**
     * Acrescenta o formulário especificado à lista de formulários externos do sistema.
     * 
     * Adds the specified form to the list of external forms of the system.
     * 
     * @param form formulário a ser acrescentado na lista
     */
    public synchronized void setFormAsExternal(WFRForm form) {
        this.externalForms.remove(form.getCodeStr());
        this.externalForms.remove(form.getGuid());

        this.externalForms.add(form.getCodeStr());
        this.externalForms.add(form.getGuid());
    }

    /**
     * Verifica se um formulário está carregado.
     * 
     * Checks if a form is loaded.
     * 
     * @param code código ou GUID do formulário
     * @throws Exception
     * @return true se o formulário estiver carregado
     */
    public boolean formIsLoaded(String code) throws Exception {
        return this.forms.containsKey(code) || this.formsByGuid.containsKey(code);
    }

    /**
     * Informa se o sistema é recarregável caso seja necessário efetuar alguma atualização.
     * 
     * Informs if the system is reloadable if it is necessary to update something.
     * 
     * @return true se for recarregável. Padrão true
     */
    public boolean isReloadable() {
        return true;
    }

    /**
     * Executado ao final da criação do sistema.
     * 
     * Called at the end of the system creation.
     * 
     * @throws Exception
     */
    protected void afterCreate() throws Exception {

    }

    /**
     * Cria os formulários do sistema a partir de um arquivo XML.
     * 
     * Creates system forms from a XML file.
     * 
     * @param xml caminho do arquivo XML
     * @param externals se o formulário é externo ao sistema
     * @throws Exception
     * @see #createXMLForms(java.io.File, boolean)
     */
    protected void createXMLForms(String xml, boolean externals) throws Exception {
        try {
            org.jdom.Document doc = Functions.parseXML(xml, null, false);
            XPath xp = XPath.newInstance(a.a(""));
            List nodes = xp.selectNodes(doc);
            if (nodes != null) {
                Iterator it = nodes.iterator();
                while (it.hasNext()) {
                    Element e = (Element) it.next();
                    WFRForm f = new WFRXMLForm(this, this.db, e);
                    this.addForm(f);
                    if (externals) {
                        this.setFormAsExternal(f);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("", this.code, Functions.handleUserErrorMessage(e, getResources()), e);
        }

    }

    public Object getSystemConstant(DBConnection referenceConnection, HTMLInterface htmlInterface, String name) throws Exception {
        return getSystemConstant(referenceConnection, htmlInterface.getData(), htmlInterface.isDevelopmentMode(), name, null);
    }

    /**
     * Atualiza os dados da conexão com o banco de dados.
     * 
     * Updates data for a connection to database.
     * 
     * @param id ID da subconexão
     * @param name nome da subconexão
     * @param file objeto contendo o registro do banco de dados
     * @param active se a subconexão deve ser ativada
     * @throws Exception
     */
    public abstract void updateSubconection(Integer id, String name, WFREFile file, Boolean active) throws Exception;

    /**
     * Método que fecha o objeto atual, executando diversas operações necessárias para uma finalização correta do objeto, como fechar conexões, threads, etc.
     * 
     * Closes the current object by executing several necessary operations to a correct finalization of the object as closing connections, threads, etc.
     * 
     */
    public void close() {
        String name = null;
        WFREFile file = null;

        for (int i = 1; i <= 10; i++) {
            ComponentProperty prop = ComponentProperty.getByDescription(a.a("") + i + a.a(""));

            if (prop != null && getProperty(prop).length() > 0) {
                try {
                    name = getProperty(ComponentProperty.getByDescription(a.a("") + i + a.a("")));
                    file = new WFREFile(new StringBuilder(getProperty(ComponentProperty.getByDescription(a.a("") + i + a.a("")))));
                    file.setName(name);

                    if (this.poolProperties != null) {
                        DBPool.close(this.poolProperties.id + file.getName());
                    }
                } catch (Exception e) {
                    logger.error("", this.getCode(), e);
                }
            }

        }

        /**
         * Fecha o pool de conexões do sistema.
         */
        try {
            DBPool.close(this.poolProperties);
        } catch (Exception e) {
        }

        if (this.flowJob != null) {
            this.flowJob.killAll();
        }

        closed = true;
    }

    public WFRImage getIconImage() {
        return iconImage;
    }

    /**
     * Verifica se a versão informada não é superior à versão da API, parte a parte.
     * 
     * Checks, part by part, that the given version is not greater than the API version.
     * 
     * @param apiVersion versão da API
     * @param version versão a ser verificada
     * @throws Exception 
     */
    public void checkAPIVersion(String apiVersion, String version) throws Exception {
        if (apiVersion != null && apiVersion.trim().length() > 0 && version != null && version.trim().length() > 0) {

            String[] apiParts = apiVersion.split(a.a(""));
            String[] versionParts = version.trim().split(a.a(""));

            for (int i = 0, j = 0; i < apiParts.length;) {
                if (j < versionParts.length) {
                    int apiPart = Integer.parseInt(apiParts[i].trim());
                    if (Integer.parseInt(versionParts[j].trim()) > apiPart) {
                        throw new WFRException(ExceptionMessage.ERROR_INCOMPATIBLE_API_VERSION,
                                version, apiVersion);
                    } else if (Integer.parseInt(versionParts[j].trim()) < apiPart) {
                        break;
                    }
                    i++;
                    j++;
                } else {
                    break;
                }
            }

            return;
        }
    }

    public Map<String, WFRField> getAllFields() {
        return this.defaults;
    }

    public void setDbAuthentication(boolean dbAuthentication) {
        this.dbAuthentication = dbAuthentication;
    }

    public WFRSkin getSkin() {
        return skin;
    }

    private void newAccess(DBConnection dbInstance) throws Exception {
        WFRData data = null;
        String dataConnection = a.a("");

        try {
            HttpServletRequest request = null;
            HTMLInterface htmlInterface = null;
            if ((request = HTMLInterface.CURRENT_REQUEST.get()) != null) {
                if ((htmlInterface = (HTMLInterface) request.getAttribute(a.a(""))) != null) {
                    if (htmlInterface.getData() != null) {
                        data = htmlInterface.getData();
                        dataConnection = data.getDataConnection();
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }

        access.put(dataConnection, new WFRAccess(this, dbInstance));
    }

    public String getSubConnectionsList() {
        return this.subConnectionsList;
    }

    public Map<String, WFRForm> getFormsClone() {
        return (Map<String, WFRForm>) this.forms.clone();
    }

    public long getDBVersion() {
        return this.dbVersion;
    }

    /**
     * Apaga as imagens do Webrun.
     * 
     * Deletes the Webrun images.
     */
    protected void deleteImages() throws Exception {
        File files[] = new File(WFRConfig.dir() + a.a("")).listFiles();
        boolean ok = code.indexOf(a.a("")) == -1;
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(a.a("") + code) && (!ok || (ok && file.getName().indexOf(a.a("")) == -1))) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public FlowMethodsManager getFlowMethodsManager() {
        return this.flowMethodsManager;
    }

    public boolean isDbAuthentication() {
        return dbAuthentication;
    }

    /**
     * Cria um objeto WFRData a partir do login e senha informados e verifica o serial do sistema.
     * 
     * @param user usuário de logon
     * @param pass senha do usuário
     * @param subConnection qual subconexão usar 
     * @param verPassword se True verifica a senha, false não
     * @throws java.lang.Exception
     * @return objeto WFRData do usuário autenticado
     */
    public WFRData logon(String user, String pass, String subConnection, boolean verPassword, String remoteHost, String remoteAddress) throws Exception {
        return this.logon(user, pass, subConnection, verPassword, remoteHost, remoteAddress, false, new PrintWriter(new StringWriter()), null, null);
    }

    /**
     * Verifica se o registro do sistema está expirado.
     * 
     * Checks whether the system registration has expired.
     * 
     * @param db objeto DBConnection
     * @throws Exception
     */
    public void checkSerial(DBConnection db) throws Exception {
        WFRSerial sn = new WFRSerial();

        sn.setNomeEntidade(this.entityName);
        sn.setCodigoSistema(this.realCode);
        sn.setChaveSerial(this.check);

        java.util.Date dtAtual = Calendar.getInstance().getTime();
        java.util.Date dtLocal = sn.getDataValidade().getTime();

        if (dtAtual.compareTo(dtLocal) > 0) {
            throw new WFRSystemExpired(ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED);
        }

        ResultSet rs = null;
        try {
            rs = db.getResultSet(this.SQLLimitDate);
            while (rs.next()) {
                java.sql.Date dtBanco = rs.getDate(1);
                if (dtBanco != null && dtBanco.compareTo(dtLocal) > 0) {
                    throw new WFRSystemExpired(ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED);
                }
            }
        } finally {
            DBConnection.close(rs);
        }
    }

    public class SystemAdvancedProperties {

        public boolean disableShortcuts = false, /**
         * Indica que deve ser disparado o evento onclick no formulário ao pressionar a tecla enter
         */
        callOnClickOnFormEnter = false;

    }

    public class SystemSecurityProperties {

        protected boolean formValidateNavigatorAction = false, formRemoveDBName = false, permissionRemoveInvisibleFields = false;

        public boolean permissionRemoveInvisibleFields() {
            return this.permissionRemoveInvisibleFields;
        }

        SystemSecurityProperties(WFRSystem system) {
            permissionRemoveInvisibleFields = Functions.stringToBoolean(system.getAdvancedProperty(a.a("")));
            formRemoveDBName = Functions.stringToBoolean(system.getAdvancedProperty(a.a("")));
            formValidateNavigatorAction = Functions.stringToBoolean(system.getAdvancedProperty(a.a("")));
        }

        public boolean formRemoveDBName() {
            return this.formRemoveDBName;
        }

        public boolean formValidateNavigatorAction() {
            return this.formValidateNavigatorAction;
        }

    }
}
