/*
 * A serializable holder for one business rule, with its name, original name, description, path,
 * compiled form, variables, input and output parameters, function, interface, date, time,
 * destination, hash, script, numeric code and the parsed XML root element. It has only accessors:
 * every setter stores the given value unchanged and every getter returns it, with no validation or
 * derived values. All fields start as null except compressedError.
 */
package wfr.rules;

import java.io.Serializable;
import java.util.Date;

import org.jdom.Element;

/**
 * Representação de uma Regra de Negócio
 * inclui toda a representação XML
 */
public class Rule implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable across builds as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -3137973156616407986L;
	/**
	 * The whole XML representation as a JDOM element, kept next to the separate string fields,
	 * which are not derived from it here.
	 */
	private Element root;
	private String nome;
	private String compilada;
	private String descricao;
	private String path;
	private String nomeOriginal;
	private String variaveis;
	private String params;
	private String paramsOut;
	private String function;
	private String rInterface;
	/**
	 * The date and the time are kept in two separate Date fields, and nothing here combines them.
	 */
	private Date data;
	private Date hora;
	private Integer destino;
	private String hash;
	private String script;
	private Long codigo;
	
	/**
	 * Starts as false rather than null, so getCompressedError returns false until a setter assigns
	 * another value, null included.
	 */
	private Boolean compressedError = false;

	public void setRoot(Element root) {
		this.root = root;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getScript() {
		return script;
	}
	
	public String getHash() {
		return hash;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getVariaveis() {
		return variaveis;
	}

	public Long getCodigo() {
		return codigo;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getNomeOriginal() {
		return nomeOriginal;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	public void setFunction(String function) {
		this.function = function;
	}
	
	public void setParams(String params) {
		this.params = params;
	}

	public Date getHora() {
		return hora;
	}

	public String getParamsOut() {
		return paramsOut;
	}

	public Element getRoot() {
		return root;
	}
	
	public String getParams() {
		return params;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public String getRInterface() {
		return rInterface;
	}

	public void setCompressedError(Boolean compressedError) {
		this.compressedError = compressedError;
	}
	
	public void setDestino(Integer destino) {
		this.destino = destino;
	}
	
	public void setHora(Date hora) {
		this.hora = hora;
	}
	
	public void setRInterface(String rInterface) {
		this.rInterface = rInterface;
	}
	
	public Date getData() {
		return data;
	}
	
	public void setParamsOut(String paramsOut) {
		this.paramsOut = paramsOut;
	}
	
	public String getNome() {
		return nome;
	}

	public Boolean getCompressedError() {
		return compressedError;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getFunction() {
		return function;
	}
	
	public void setCompilada(String compilada) {
		this.compilada = compilada;
	}
	
	public String getCompilada() {
		return compilada;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public Integer getDestino() {
		return destino;
	}
	
	public void setNomeOriginal(String nomeOriginal) {
		this.nomeOriginal = nomeOriginal;
	}
	
	public String getDescricao() {
		return descricao;
	}

	public void setVariaveis(String variaveis) {
		this.variaveis = variaveis;
	}
}
