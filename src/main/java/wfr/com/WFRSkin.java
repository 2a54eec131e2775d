package wfr.com;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

/**
 * Clase que conserva la información del skin de un usuario
 */
public class WFRSkin {
    /** 
     * Mapa con los enlaces a la informacion de los skins 
     */
    private HashMap<String, WFRSkinInfo> skins = new HashMap<String, WFRSkinInfo>();
    /** Instancia del sistema */
    private WFRSystem sys;
    /** Logger */
    private static Logger logger = Logger.getLogger(WFRSkin.class);
    /** Skin por defecto */
    private WFRSkinInfo sdefault = null;

    public WFRSkinInfo getDefaultSkin() {
	return sdefault;
    }

    /**
     * Devuelve el enlace a la información del skin para un
     * usuario determinado
     * @param user Usuario al que le pertenece el skin
     * @return Devuelve el enlace a la información del skin para un
     * usuario determinado
     */
    public WFRSkinInfo getSkin(String user) {
	return getUserInfo(user).getSkin();
    }

    /**
     * Único constructor. Carga la lista de skins de la configuración; el
     * primero de ellos pasa a ser el skin por defecto
     * @param s Instancia del sistema
     * @param access Instancia del acceso
     */
    public WFRSkin(WFRSystem s, WFRAccess access) {
	sys = s;

	List skinDirs = WFRConfig.skins().getList(a.a(""), a.a(""));
	for (int l = 0; l < skinDirs.size(); l++) {
	    WFRSkinInfo skinInfo = new WFRSkinInfo((String) skinDirs.get(l));
	    skins.put((String) skinDirs.get(l), skinInfo);
	    if (sdefault == null)
		sdefault = skinInfo;
	}

    }

    /**
     * Devuelve la información de usuario de un skin
     * @param user Usuario del que se quiere obtener la información
     * @return Información de usuario
     */
    public WFRUserInfo getUserInfo(String user) {
	if (user.length() == 0)
	    user = a.a("");
	return this.new WFRUserInfo(user, skins, sdefault);
    }

    /**
     * Clase que recoge la información de un skin
     */
    public class WFRSkinInfo {
	/** Directorio del skin */
	private String dir;
	/** Nombre del skin */
	private String name;

	/**
	 * Devuelve el nombre simbólico del skin
	 * @return Nombre simbólico del skin
	 */
	public String getName() {
	    return name;
	}

	/**
	 * Devuelve el directorio de skin
	 * @return Directorio del skin
	 */
	public String getDir() {
	    return dir;
	}

	/**
	 * Crea el objeto a partir de un nombre de directorio de skin
	 * @param dir Direcctorio del skin
	 */
	public WFRSkinInfo(String dir) {
	    this.dir = dir;
	    Config skinConfig = new Config(WFRConfig.dir() + a.a("") + dir + a.a(""));
	    name = (String) skinConfig.get(a.a(""), a.a(""));
	}

	/**
	 * Gets the css file for this skin
	 * 
	 * @return The css file for this skin
	 */
	public String getCss() {
	    return dir + a.a("");
	}
    }

    /**
     * Clase que recoge la información para un skin de un usuario, como el acceso a las
     * consultas guardadas, el acceso a la configuración de la grid y el skin que le
     * pertenece.
     */
    public class WFRUserInfo {
	/** Contiene las consultas avanzadas de este usuario */
	private Document advancedQuery;
	/** Nombre del usuario */
	private String user;
	/** Directorio con la configuración */
	private String folder;
	/** Configuración de la grid */
	private Document grid;
	/** Configuración de las consultas avanzadas original */
	private Document aqOrg;
	/** Skin */
	private WFRSkinInfo skin;
	/** Fichero de configuración de la grid */
	private static final String GRID_FILE = "";
	/** Fichero de configuración del skin */
	private static final String SKIN_FILE = "";
	/** Fichero donde se guardan las consultas avanzadas */
	private static final String ADVANCED_QUERY_FILE = "";
	/** Mapa con los elementos cargados en memoria */
	private HashMap<String, Element> loaded = new HashMap<String, Element>();

	/**
	 * Borra los campos guardados de un query avanzado
	 * 
	 * @param queryName
	 *            Query avanzado cuyos campos se van a borrar
	 */
	public void clearAdvancedField(String queryName) {
	    Element e = getAdvancedFieldsElement(queryName);
	    e.removeContent();
	}

	/**
	 * Creates a new WFRUserInfo instance
	 * 
	 * @param user
	 *            User name
	 * @param skins
	 *            Available skins
	 * @param sdefault
	 *            Default skin
	 */
	public WFRUserInfo(String user, HashMap<String, WFRSkinInfo> skins,
		WFRSkinInfo sdefault) {
	    this.user = user;
	    this.folder = WFRConfig.configDir() + a.a("")
		+ WFRSkin.this.sys.getFolderSettingsCode() + a.a("") + user;
	    new File(folder).mkdir();
	    File f;
	    if ((f = new File(folder + a.a("") + ADVANCED_QUERY_FILE))
		    .exists()) {
		try {
		    SAXBuilder builder = new SAXBuilder();
		    advancedQuery = builder.build(new File(folder + a.a("")
			    + ADVANCED_QUERY_FILE));
		    aqOrg = (Document) advancedQuery.clone();
		} catch (Exception exception) {
		    logger.error("", "", exception);
		}
	    } else {
		advancedQuery = new Document(new Element(a.a("")));
		advancedQuery.setProperty(a.a(""), true);

		aqOrg = new Document(new Element(a.a("")));
		aqOrg.setProperty(a.a(""), true);
	    }

	    if ((f = new File(folder + a.a("") + GRID_FILE)).exists()) {
		try {
		    SAXBuilder builder = new SAXBuilder();
		    grid = builder.build(new File(folder + a.a("") + GRID_FILE));
		} catch (Exception e) {
		    logger.error("", "", e);
		}
	    } else {
		grid = new Document(new Element(a.a("")));
		grid
			.setProperty(a.a(""),
			true);
	    }

	    f = new File(folder + a.a("") + SKIN_FILE);
	    if (!f.exists())
		skin = null;
	    if (skin == null)
		skin = sdefault;
	}

	/**
	 * Busca, dentro de un elemento, el índice que ocupa un text
	 * 
	 * @param e
	 *            Elemento contenedor
	 * @param text
	 *            Texto a encontrar
	 * @return Índice del text en odern de insercion. Si no existe, se
	 *         devuelve -1
	 */
	private int contentIndexOf(Element e, String text) {
	    ArrayList<Element> children = new ArrayList<Element>(e.getChildren());
	    children.trimToSize();
	    for (int l = 0; l < children.size(); l++)
		if (children.get(l).getText() != null
		    && children.get(l).getText().equals(text))
		    return l;
	    return -1;
	}

	/**
	 * Devuelve los campos de la grid de un query, creando o completando su
	 * configuración con los campos dados y eliminando los que ya no existen
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param fields
	 *            Campos disponibles para la grid
	 * @return Copias de los campos en el orden configurado
	 */
	public List getGridFields(String queryName, List fields) {
	    Element gridElement = getGridElement(queryName);
	    if (gridElement == null) {
		Element queryElement = new Element(a.a(""));
		queryElement.setAttribute(a.a(""), queryName);

		grid.getRootElement().addContent(queryElement);

		gridElement = queryElement;
		for (int i = 0; i < fields.size(); i++) {
		    Element gridField = new Element(a.a(""));
		    WFRGridShowInterface gridFieldO = (WFRGridShowInterface) fields
			.get(i);
		    gridField.setText((gridFieldO).getGridField());
		    gridField.setAttribute(a.a(""), "");
		    gridField.setAttribute(a.a(""), String
			.valueOf((gridFieldO).getGridWidth()));
		    gridElement.addContent(gridField);
		}
	    } else {
		for (int i = 0; i < fields.size(); i++) {
		    WFRGridShowInterface fieldO = (WFRGridShowInterface) fields
			.get(i);
		    if (contentIndexOf(gridElement, fieldO.getGridField()) == -1) {
			Element nfield = new Element(a.a(""));
			nfield.setText((fieldO).getGridField());
			nfield.setAttribute(a.a(""), "");
			nfield.setAttribute(a.a(""), String
			    .valueOf(fieldO.getGridWidth()));
			gridElement.addContent(nfield);
		    }
		}
	    }

	    List gridChildren = gridElement.getChildren();
	    ArrayList gridFields = new ArrayList<Object>(fields.size());
	    List remove = new ArrayList(fields.size());

	    for (int l = 0; l < gridChildren.size(); l++) {
		Element gridField = (Element) gridChildren.get(l);

		int index;
		if ((index = indexOf(fields, gridField.getValue())) != -1) {
		    try {
			WFRGridShowInterface fieldO = (WFRGridShowInterface) fields
			    .get(index);
			fieldO = (WFRGridShowInterface) fieldO.clone();
			if (gridField.getAttributeValue(a.a(""))
				.equals(""))
			    fieldO.setGridShow(true);
			else
			    fieldO.setGridShow(false);
			if (gridField.getAttributeValue(a.a("")) != null)
			    fieldO.setGridWidth(Integer.valueOf(gridField
				.getAttributeValue(a.a(""))));
			gridFields.add(fieldO);
		    } catch (Exception e) {
			remove.add(gridField);
		    }
		} else
		    remove.add(gridField);
	    }

	    for (int l = 0; l < remove.size(); l++)
		gridElement.removeContent((Content) remove.get(l));

	    gridFields.trimToSize();
	    return gridFields;
	}

	/**
	 * Edita un campo en la grid. Se escoge el item a editar buscandolo "a
	 * mano" por lista. Se sustituye en la lista con el nuevo valor y se
	 * guarda.
	 * 
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param index
	 *            Índice donde aparece el campo
	 * @param value
	 *            Valor a almacenar
	 * @exception Exception
	 *                Se ha producido un error no encuadrable en las anteriores
	 *                categorías
	 */
	public void setGrid(String queryName, int index, String value)
	    throws Exception {
	    Element gridElement = getGridElement(queryName);

	    if (gridElement != null) {
		Element eGrid = (Element) gridElement.getChildren().get(index);

		if (value.equals(""))
		    eGrid.setAttribute(a.a(""), "");
		else
		    eGrid.setAttribute(a.a(""), "");
		saveGridToFile();
	    }
	}

	/**
	 * Añade un campo a las consultas avanzadas con el nombre y valor dados
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param field
	 *            Nombre del campo
	 * @param value
	 *            Valor del campo
	 */
	public void addAdvancedField(String queryName, String field, String value) {
	    Element fields = getAdvancedFieldsElement(queryName);
	    Element nfield = new Element(a.a(""));
	    nfield.setText(field + a.a("") + value);
	    fields.addContent(nfield);
	}

	/**
	 * Guarda una consulta avanzada. Primero se comprueba que la consulta que
	 * se va a guardar no exista en el documento guardado. Después se
	 * actualizan los campos con los valores dados, se copia la consulta
	 * activa al documento original, se eliminan los campos no guardables y
	 * se almacena.
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param values
	 *            Valores de los campos a almacenar
	 * @param name
	 *            Nombre con el que se guarda la consulta
	 * @exception Exception
	 *                Se ha producido un error no encuadrable en las anteriores
	 *                categorías
	 */
	public void saveAdvancedField(String queryName, Map<String, String> values,
		String name) throws Exception {
	    XPath xpath = XPath.newInstance(a
		    .a("") + queryName + a.a("") + name
		    + a.a(""));
	    Element e = (Element) xpath.selectSingleNode(aqOrg);
	    // Si la consulta ya existe, se devuelve el error
	    // "ya existe el nombre de query".
	    if (e != null)
		throw new WFRException(
		    ExceptionMessage.ERROR_REPEATED_QUERY_NAME, name);

	    Object[] keys = values.keySet().toArray();
	    for (int l = 0; l < keys.length; l++) {
		changeAdvancedField(queryName, (String) keys[l], values
		    .get(keys[l]));
	    }

	    Element save = (Element) getAdvancedFieldsElement(queryName).clone();
	    Element el = getAdvancedFieldsElement(queryName, aqOrg);
	    save.setAttribute(a.a(""), name);
	    el.getParentElement().addContent(save);
	    removeNotSaved((Element) el.getParent());

	    advancedQuery = (Document) aqOrg.clone();
	    loaded.clear();
	    xpath = XPath.newInstance(a.a("")
		    + queryName + a.a("") + name + a.a(""));
	    save = (Element) xpath.selectSingleNode(advancedQuery);

	    loaded.put(queryName, save);

	    saveToFile();
	}

	/**
	 * Sube un campo a la grid. Se escoge el item a editar buscandolo "a
	 * mano" por lista. Se sustituye en la lista con el nuevo valor y se
	 * guarda.
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param index
	 *            Indice del campo en la lista
	 * @exception Exception
	 *                Se ha producido un error no encuadrable en las anteriores
	 *                categorías
	 */
	public void upGrid(String queryName, int index) throws Exception {
	    Element gridElement = getGridElement(queryName);
	    if (gridElement == null || index <= 0)
		return;

	    List vGrid = gridElement.getChildren();
	    Element eUpGrid = (Element) vGrid.get(index - 1);
	    Element eGrid = (Element) vGrid.get(index);
	    Element temporal = (Element) ((Element) vGrid.get(index)).clone();
	    eGrid.setAttribute(a.a(""), eUpGrid.getAttributeValue(a
		.a("")));
	    eGrid.setAttribute(a.a(""), eUpGrid.getAttributeValue(a
		.a("")));
	    eGrid.setText(eUpGrid.getValue());
	    eUpGrid.setAttribute(a.a(""), temporal.getAttributeValue(a
		.a("")));
	    eUpGrid.setAttribute(a.a(""), temporal.getAttributeValue(a
		.a("")));
	    eUpGrid.setText(temporal.getValue());

	    saveGridToFile();
	}

	/**
	 * Devuelve los querys guardados con el nombre dado
	 * 
	 * @param queryName
	 *            <code>String</code> con el nombre
	 * @return <code>ArrayList</code> con el resultado
	 */
	public ArrayList<String> getSavedQueries(String queryName) {
	    ArrayList queryNames = null;
	    try {
		XPath xpath = XPath.newInstance(a.a("")
			+ queryName + a.a(""));
		List queries = xpath.selectNodes(aqOrg);
		queryNames = new ArrayList<String>();
		for (int i = 0; i < queries.size(); i++) {
		    String name = ((Element) queries.get(i)).getAttributeValue(a
			.a(""));
		    if (!name.equals(a.a("")))
			queryNames.add(name);
		}
		queryNames.trimToSize();
	    } catch (Exception e) {
	    }
	    return queryNames;
	}

	/**
	 * Busca en una lista un nombre para desvelar si contiene ese nombre o no
	 * 
	 * @param v
	 *            Lista de elementos
	 * @param n
	 *            Nombre del campo
	 * @return -1 sino se encuentra o el indice donde aparece
	 */
	private int indexOf(List<?> v, String n) {
	    int i = -1;
	    for (int l = 0; l < v.size(); l++) {
		if (((WFRGridShowInterface) v.get(l)).getGridField().equals(n)) {
		    i = l;
		    break;
		}
	    }
	    return i;
	}

	/**
	 * Borra un campo de las consultas avanzadas
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param position
	 *            Posición del campo a borrar
	 */
	public void removeAdvancedField(String queryName, int position) {
	    Element fieldsElement = getAdvancedFieldsElement(queryName);
	    List fields = fieldsElement.getChildren();
	    fieldsElement.removeContent((Content) fields.get(position));
	}

	/**
	 * Modifica el valor de un campo en la consulta avanzada, añadiéndolo si
	 * no existe
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param key
	 *            Nombre del campo
	 * @param value
	 *            Nuevo valor del campo
	 */
	public void changeAdvancedField(String queryName, String key,
		String value) {
	    Element fieldsElement = getAdvancedFieldsElement(queryName);
	    Element field = find(key, fieldsElement);
	    if (field == null)
		addAdvancedField(queryName, key, value);
	    else
		field.setText(key + a.a("") + value);
	}

	/**
	 * Devuelve el elemento con los campos de la consulta activa de un query
	 * en el documento dado, creándolo si no existe
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param aqOrg
	 *            Documento donde buscar
	 * @return <code>Element</code> con los campos 
	 */
	private Element getAdvancedFieldsElement(String queryName, Document aqOrg) {
	    Element element = null;
	    try {
		XPath xpath = XPath.newInstance(a
			.a("")
			+ queryName + a.a(""));
		if ((element = (Element) xpath.selectSingleNode(aqOrg)) == null) {
		    Element query = new Element(a.a(""));
		    query.setAttribute(a.a(""), queryName);
		    aqOrg.getRootElement().addContent(query);
		    element = query;
		}

		Element fieldsElement;
		if ((fieldsElement = element.getChild(a.a(""))) == null) {
		    fieldsElement = new Element(a.a(""));
		    fieldsElement.setAttribute(a.a(""), a.a(""));
		    element.addContent(fieldsElement);
		}
		element = fieldsElement;
	    } catch (Exception e) {
		logger.error("", "", element);
	    }
	    return element;
	}

	/**
	 * Devuelve los nombres de los campos guardados de un query
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @return <code>ArrayList</code> con los nombres.
	 */
	public ArrayList<String> getAdvancedFieldNames(String queryName) {
	    ArrayList<String> fields = getAdvancedFields(queryName);
	    fields.trimToSize();
	    ArrayList<String> names = new ArrayList<String>();
	    for (int l = 0; l < fields.size(); l++) {
		String name = fields.get(l);
		int i = name.indexOf(a.a(""));
		names.add(name.substring(0, i));
	    }
	    names.trimToSize();
	    return names;
	}

	/**
	 * Busca, sin distinguir mayúsculas, el campo cuyo nombre coincide con
	 * el dado
	 * 
	 * @param name
	 *            Nombre del campo
	 * @param parent
	 *            Elemento contenedor
	 * @return Campo encontrado o null
	 */
	private Element find(String name, Element parent) {
	    Element found = null;
	    List children = parent.getChildren();
	    for (int l = 0; l < children.size(); l++) {
		Object value = ((Element) children.get(l)).getValue();
		StringTokenizer tokens = new StringTokenizer((String) value, a.a(""));
		if (name.equalsIgnoreCase(tokens.nextToken().trim())) {
		    found = (Element) children.get(l);
		    break;
		}
	    }
	    return found;
	}

	/**
	 * Modifica el tamaño de un campo de la grid
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param field
	 *            Campo cuyo tamaño hay que modificar
	 * @param value
	 *            Nuevo tamaño
	 * @exception Exception
	 *                Se ha producido un error no encuadrable en las anteriores
	 *                categorías
	 */
	public void setGridSize(String queryName, String field, int value)
	    throws Exception {
	    Element gridElement = getGridElement(queryName);
	    if (gridElement != null) {
		List eList = gridElement.getChildren();
		int index;
		if ((index = contentIndexOf(gridElement, field)) != -1) {
		    Element fe = (Element) eList.get(index);
		    fe.setAttribute(a.a(""), String.valueOf(value));
		    saveGridToFile();
		}
	    }
	}

	/**
	 * Almacena un documento en el fichero de configuracion de la grid
	 * 
	 * @exception Exception
	 *                Se ha producido un error no encuadrable en las anteriores
	 *                categorías
	 */
	private void saveGridToFile() throws Exception {
	    Functions.documentToXMLFile(grid, folder + a.a("") + GRID_FILE);
	}

	/**
	 * Borra una consulta guardada
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param query
	 *            Nombre de la consulta guardada
	 */
	public void removeSavedQuery(String queryName, String query)
	    throws Exception {
	    XPath xpath = XPath.newInstance(a
		    .a("") + queryName + a.a("")
		    + query + a.a(""));
	    Element e = (Element) xpath.selectSingleNode(aqOrg);
	    if (e == null)
		throw new WFRException(ExceptionMessage.ERROR_QUERY_NOT_EXISTS);
	    ((Element) e.getParent()).removeContent(e);
	    loaded.clear();
	    advancedQuery = (Document) aqOrg.clone();
	    saveToFile();
	}

	/**
	 * Salva el documento que contiene la consulta 
	 * 
	 * @exception Exception
	 *                Se ha producido un error no encuadrable en las anteriores
	 *                categorías
	 */
	private void saveToFile() throws Exception {
	    Functions.documentToXMLFile(aqOrg, folder + a.a("")
		    + ADVANCED_QUERY_FILE);
	}

	/**
	 * Borra los elementos no guardados en el documento para el nodo dado
	 * 
	 * @param node
	 *            Elemento del cual se quitan los elementos no
	 *            guardados
	 * @exception Exception
	 *                Se ha producido un error no encuadrable en las anteriores
	 *                categorías
	 */
	private void removeNotSaved(Element node) throws Exception {
	    XPath xpath = XPath.newInstance(a
		    .a(""));
	    List nodes = xpath.selectNodes(node);
	    for (int l = 0; l < nodes.size(); l++) {
		Element e = (Element) nodes.get(l);
		node.removeContent(e);
	    }
	}

	/**
	 * Devuelve los campos guardados de un query
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @return <code>ArrayList</code> con los campos.
	 */
	public ArrayList<String> getAdvancedFields(String queryName) {
	    Element fieldsElement = getAdvancedFieldsElement(queryName);
	    ArrayList<String> fields = null;
	    if (fieldsElement != null) {
		List children = fieldsElement.getChildren();
		fields = new ArrayList<String>();
		int count = children.size();
		for (int l = 0; l < count; l++) {
		    Element e = (Element) children.get(l);
		    fields.add(e.getValue());
		}
		fields.trimToSize();
	    }
	    return fields;
	}

	/**
	 * Devuelve el nombre de usuario
	 * 
	 * @return Nombre de usuario
	 */
	public String getUser() {
	    return user;
	}

	/**
	 * Restaura el contenido del query guardado a los valores
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @param search
	 *            String con la consulta a restaurar
	 */
	public void restoreAdvancedField(String queryName, String search) {
	    try {
		advancedQuery = (Document) aqOrg.clone();
		XPath xpath = XPath.newInstance(a
			.a("")
			+ queryName + a.a("") + search + a.a(""));
		Element e = (Element) xpath.selectSingleNode(advancedQuery);
		if (e != null) {
		    if (loaded.containsKey(queryName))
			loaded.remove(queryName);
		    loaded.put(queryName, e);
		}
	    } catch (Exception e) {
	    }
	}

	/**
	 * Devuelve el elemento con los campos activos de un query, usando el
	 * cargado en memoria si existe
	 * 
	 * @param queryName
	 *            Nombre del query
	 * @return <code>Element</code> con los campos.
	 */
	private Element getAdvancedFieldsElement(String queryName) {
	    Element objs = null;
	    if (loaded.get(queryName) == null)
		objs = getAdvancedFieldsElement(queryName, advancedQuery);
	    else
		objs = loaded.get(queryName);
	    loaded.put(queryName, objs);
	    return objs;
	}

	/**
	 * El grid pasa a ser el original
	 */
	public void revertDefaultGrid(String queryName) throws Exception {
	    Element gridElement = getGridElement(queryName);
	    if (gridElement != null) {
		gridElement.getParent().removeContent(gridElement);
		saveGridToFile();
	    }
	}

	/**
	 * Devuelve el grid para un query determinado
	 */
	private Element getGridElement(String queryName) {
	    Element res = null;
	    try {
		XPath xpath = XPath.newInstance(a
			.a("") + queryName + a.a(""));
		res = (Element) xpath.selectSingleNode(grid);
	    } catch (Exception e) {
		logger.error("", "", res);
	    }
	    return res;
	}

	/**
	 * Devuelve el skin que le pertenece a un usuario
	 * 
	 * @return Skin del usuario
	 */
	public WFRSkinInfo getSkin() {
	    return skin;
	}

    }
}
