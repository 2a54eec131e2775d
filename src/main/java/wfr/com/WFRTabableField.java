package wfr.com;

import java.io.Serializable;

/**
 * Campo retirado da ordem de tabulação de um formulário, identificado pelo código do componente.
 *
 * A field taken out of a form's tab order, identified by its component code.
 */
public class WFRTabableField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigo;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WFRTabableField)) {
			return false;
		}
		String other = ((WFRTabableField) o).codigo;
		return codigo == null ? other == null : codigo.equals(other);
	}

	@Override
	public int hashCode() {
		return codigo == null ? 0 : codigo.hashCode();
	}
}
