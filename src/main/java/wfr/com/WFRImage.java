package wfr.com;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * A image is a gif file related to a WFY system. The way an image file name is created assures uniqueness of file names, which have as parameters the code of the system and a natural number.
 * Missing folders are created automatically in the images folder
 */

public class WFRImage implements Serializable {

	private int code;

	private final static String IMAGE_PATH = "images/images_{0}/IMG_{1}.gif";

	private static final long serialVersionUID = 1565941894096126233L;

	private final static String IMAGE_FOLDER = "images/images_{0}";

	private String mainImage = "";

	private int hashCode;

	private String sysCode = "";

	public WFRImage(int cod) {
		code = cod;
	}

	public static String getImagePath(String sys, String cod) {
		return Functions.formatMessage(IMAGE_PATH, sys, cod);
	}

	public String getMainImage() {
		return mainImage;
	}

	public int getImageHashCode() {
		return getImageHashCode(false);
	}

	/**
	 * Returns the folder where application images (logos) are saved, for a given system
	 * 
	@param entitySys the system code
	@return the folder where application images (logos) are saved, for a given system
	 */

	public static String getImageFolder(String entitySys) {
		return Functions.formatMessage(IMAGE_FOLDER, entitySys);
	}

	public int getCode() {
		return code;
	}

	private void create(WFRSystem sys, DBConnection db, int cod) throws Exception {
		code = cod;
		sysCode = sys.getCode();

		mainImage = Functions.formatMessage(IMAGE_PATH, sysCode, cod);

		if(sys instanceof WFRDBSystem)
			writeFile(db);

		File f = null;
		if (((f = new File(WFRConfig.dir() + a.a("") + mainImage))).exists()) {
						
			hashCode = f.hashCode();

		} 
	}

	/**
	 * 
	 * Looks up the image code for the given key in the database and, if found, creates the image object for it.
	 * 
	@param sys the WFY System
	@param db a DBConnection object
	@param imageCode the key used to look up the image code
	@exception Exception
	 */

	public WFRImage(WFRSystem sys, DBConnection db, String imageCode) throws Exception {

		ResultSet rs = null;

		try {
			rs = db.getResultSetParameterized(a.a(""), imageCode);
			if (rs.next())
				create(sys, db, rs.getInt(a.a("")));

		} finally {
			DBConnection.close(rs);
		}
	}

	public String getSystem() {
		return sysCode;
	}

	
	private void writeFile(DBConnection db)
			throws Exception {
		
		File file = null;
						
		if (!(file = new File(WFRConfig.dir() + a.a("") + mainImage)).exists() && code != 0) {
				
			file.getParentFile().mkdirs();

			ResultSet rs = null;

			try {
				
				rs = db.getResultSetParameterized(a.a(""), this.code);
				
				OutputStream fos = null;

				if (rs.next()) {

					try {
						
						fos = new FileOutputStream(file);

						byte[] buffer = rs.getBytes(a.a(""));

						fos.write(buffer, 0, buffer.length);
						
					} finally {
						if (fos != null)
							fos.close();
					}
				}
			} finally {
				DBConnection.close(rs);
			}
		}
	}

	public int getImageHashCode(boolean modulus) {
		return modulus ? Math.abs(this.hashCode) : this.hashCode;
	}

	@Override
	public String toString() {
		return mainImage;
	}

	
	public WFRImage(WFRSystem sys, DBConnection db, int imageCode) throws Exception {

		create(sys, db, imageCode);
		
	}

}
