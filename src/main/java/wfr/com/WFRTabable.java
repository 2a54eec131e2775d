package wfr.com;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.util.Logger;
import wfr.util.WFRConfig;

/**
 * Clase que almacena y carga en ficheros XML los campos tabulables de un
 * usuario.
 */
public class WFRTabable implements Serializable {
    /** Serial version */
    private static final long serialVersionUID = -8996170888567444257L;
    /** Logger */
    private static Logger logger = Logger.getLogger(WFRDefaultValue.class);
    /** Stream de XML */
    private final static XStream stream = new XStream();
    /** Nombre del login */
    private String user;

    static {
	stream.alias(a.a(""), java.util.ArrayList.class);
	stream.alias(a.a(""), WFRTabableField.class);
	stream.addPermission(NoTypePermission.NONE);
	stream.addPermission(NullPermission.NULL);
	stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
	stream.addPermission(ArrayTypePermission.ARRAYS);
	stream.allowTypeHierarchy(Collection.class);
	stream.allowTypeHierarchy(Map.class);
	stream.allowTypes(new Class[] { String.class, WFRTabableField.class });
	stream.allowTypesByWildcard(new String[] { "wfr.**" });
    }

    /**
     * Actualiza el xml que lleva la información
     * 
     * @param fields
     *            Información para almacenar
     * @param dir
     *            Directorio donde almacenarlo
     * @param file
     *            Fichero donde almacenarlo
     * @exception IOException
     *                Se ha producido un error de entrada/salida
     */
    private void updateXML(List<WFRTabableField> fields, String dir, String file)
	    throws java.io.IOException {
	FileWriter writer = null;
	try {
	    File f = getFile(WFRConfig.configDir() + a.a("") + dir
		    + a.a("") + user, a.a("") + file + a.a(""));
	    f.delete();
	    f.createNewFile();
	    writer = new FileWriter(f);
	    stream.toXML(fields, writer);
	} finally {
	    if (writer != null)
		writer.close();
	}
    }

    /**
     * Almacena un campo editable
     * 
     * @param elements
     *            HashMap con los elementos editables
     * @param existPath
     *            Directorio del cual penden los elementos editables, sin usuario
     * @param path
     *            Clave de los elementos y nombre del fichero que los almacena
     * @param field
     *            Campo editable a almacenar
     */
    public void saveTabableField(Map<String, List<WFRTabableField>> elements,
	    String existPath, String path, WFRTabableField field) {
	try {
	    ArrayList<WFRTabableField> fields = null;
	    if (elements != null && elements.containsKey(path))
		fields = (ArrayList<WFRTabableField>) elements.get(path);
	    else
		fields = new ArrayList<WFRTabableField>();
	    fields.add(field);
	    if (elements != null)
		elements.put(path, fields);
	    fields.trimToSize();
	    updateXML(fields, existPath, path);
	} catch (java.io.IOException io) {
	    logger.error("", existPath, io.getMessage(), io);
	}
    }

    /**
     * Borra un campo editable
     * 
     * @param elements
     *            HashMap con los elementos editables
     * @param existPath
     *            Directorio del cual penden los elementos editables, sin usuario
     * @param path
     *            Clave de los elementos y nombre del fichero que los almacena
     * @param field
     *            Campo editable a borrar
     */
    public void removeTabableField(
	    Map<String, List<WFRTabableField>> elements, String existPath,
	    String path, WFRTabableField field) {
	try {
	    List<WFRTabableField> fields = elements.get(path);
	    fields.remove(field);
	    elements.put(path, fields);
	    updateXML(fields, existPath, path);
	} catch (java.io.IOException io) {
	    logger.error("", existPath, io.getMessage(), io);
	}
    }

    /**
     * Crea un componente a partir del nombre del login y lo almacena.
     * @param login Login del componente
     */
    public WFRTabable(String login) {
	user = login;
    }

    /**
     * Carga los campos editables almacenados en el fichero del usuario
     * 
     * @param editable
     *            Lista a la que se añaden los elementos editables
     * @param path
     *            Nombre del fichero con los elementos editables
     * @param folder
     *            Directorio del cual penden los elementos editables, sin usuario
     * @exception IOException
     *                Se ha producido un error de entrada/salida
     */
    public void loadTabableFieldMap(List<WFRTabableField> editable, String path,
	    String folder) throws IOException {
	FileReader r = null;
	try {
	    File file = new File(WFRConfig.configDir() + a.a("") + folder
		    + a.a("") + user + a.a("") + path
		    + a.a(""));

	    if (file.exists()) {
		r = new FileReader(file);
		List<WFRTabableField> editables = (List<WFRTabableField>) stream
			.fromXML(r);
		Iterator<WFRTabableField> it = editables.iterator();
		while (it.hasNext()) {
		    WFRTabableField field = it.next();
		    editable.add(field);
		}
	    }
	} finally {
	    if (r != null)
		r.close();
	}
    }

    /**
     * Devuelve un fichero dado por su directorio y con su nombre
     * 
     * @param path
     *            Directorio donde buscar el fichero
     * @param name
     *            Nombre del fichero
     * @return Fichero encontrado
     * @exception IOException
     *                Se ha producido un error de entrada/salida
     */
    private File getFile(String path, String name) throws IOException {
	File dir = new File(path);
	if (!dir.exists())
	    dir.mkdirs();
	File f = new File(dir, name);
	if (!f.exists())
	    f.createNewFile();
	return f;
    }

}
