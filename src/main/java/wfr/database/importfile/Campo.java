/*
 * Describes one fixed-width field of a text line by start and end positions, a type and an
 * optional mask, and cuts that field's trimmed text out of a given line.
 */
package wfr.database.importfile;

public class Campo {

	private String name;
	private int inicio;
	private int fim;
	private String tipo;
	private String mascara;
	
	public Campo(String name, int inicio, int fim, String tipo) {
		super();
		this.name = name;
		setInicio(inicio);
		setFim(fim);
		this.tipo = tipo;
	}

	public String getTipo() {
		return tipo;
	}

	public void setMascara(String mascara) {
		this.mascara = mascara;
	}

	public int getFim() {
		return fim;
	}

	public void setFim(int fim) {
		this.fim = fim;
	}

	public String getName() {
		return name;
	}

	public int getInicio() {
		return inicio;
	}
	
	/**
	 * A negative start is clamped to 0 and an end past the line to its length. For example, inicio
	 * 5 and fim 20 on a 12-character line give substring(5, 12). A null or empty line, or an end
	 * not beyond the start, gives "", so a start past the line never reaches substring.
	 */
	public String extractValue(String linha){
		String value = "";
		int inicio = (this.inicio < 0 ? 0 : this.inicio);
		int fim = (linha != null && this.fim > linha.length() ? linha.length() : this.fim);
		if(linha != null && !linha.equals("") && (fim > inicio)){
			value = linha.substring(inicio, fim);
		}
		return value.trim();
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setInicio(int inicio) {
		this.inicio = inicio;
	}

	public String getMascara() {
		return mascara;
	}
	
}
