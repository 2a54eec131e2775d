/*
 * Checks a system's serial key against a customer name and a system code, and extracts the key's
 * expiry date. setNomeEntidade stores the uppercased name and a 15-character code built from its
 * digest, and setCodigoSistema stores the system code. Both must be called before setChaveSerial,
 * because setChaveSerial compares against those fields. setChaveSerial checks the length and
 * alphabet, decodes the key with ascToAlpha and splits it into expiry, system, customer and check
 * parts. It verifies the check digits with calcNumChk/calcdig and throws WFRSystemExpired on the
 * first mismatch.
 */
package wfr.com;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRSystemExpired;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

/**
 * 
 * Esta classe confere o número de série dos sistemas. 
 */
public class WFRSerial{
	
	private final int TAM_CODIGO_SISTEMA = 3; // tamanho do código do sistema no número série
	private final int TAM_ABREV_ENTIDADE = 15; // tamanho do código do entidade no número série
	private final int TAM_NUM_CHECK = 2;
	private final int TAM_RANDOMICO = 1;
	private final int TAM_DATA_VALIDADE = 4;
	/**
	 * 4 + 3 + 15 + 2 + 1 = 25 characters; the extra 1 is the leading key character that ascToAlpha
	 * adds when encoding and removes when decoding.
	 */
	private final int TAM_CHAVE_SERIAL = TAM_DATA_VALIDADE + TAM_CODIGO_SISTEMA + TAM_ABREV_ENTIDADE + TAM_NUM_CHECK + TAM_RANDOMICO;
	
	/**
	 * 36 symbols; every key character must be one of these, and its index in this string is the
	 * value the cipher shifts.
	 */
	private final String ALPHA_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"; 
	private static Logger logger = Logger.getLogger(WFRSerial.class);
	private String fEntidadeAbreviada;
	private String fNomeEntidade;
	private Calendar fDataValidade;
	private String fCodigoSistema;

	private int iif( boolean pCond, int parte1, int parte2 ){
		return (pCond) ? parte1 : parte2;
	}

	private String iif( boolean pCond, String parte1, String parte2 ){
		return (pCond) ? parte1 : parte2;
	}

	public void setNomeEntidade(String pNomeEntidade) throws Exception{
 		if( pNomeEntidade == null || pNomeEntidade.length() == 0 ){
			throw new WFRException(ExceptionMessage.ERROR_EMPTY_CUSTOMER_NAME_NOT_ALLOWED);
		}
		fNomeEntidade = pNomeEntidade.toUpperCase();
		// Only the digest-based code is stored here, so the key's customer part must match
		// codificaNomeEntidade, not abreviaNomeEntidade.
		fEntidadeAbreviada = codificaNomeEntidade();
	}

	
	/**
	 * Formata corretamente os números para obtenção da chave
	 * @param pV número a formatar
	 * @param pL tamanho mínimo do resultado
	 * @return o número completado com zeros à esquerda
	 */
	private String formatNum(int pV, int pL) {
		// Left-pads with zeros up to pL; a value already that long is returned unchanged, e.g.
		// formatNum(7,3) gives "007" and formatNum('A',3) gives "065".
		String vR = "0";
		String vS = String.valueOf(pV);
		int vL1 = vS.length();
		for (int vi = 1; vi <= (pL-vL1); vi++){
			vS = vR + vS;
		}
		return String.valueOf(vS);
	}
	private String ascToAlpha(String pS, char pSep)
			/*
			* codifica ('E') ou decodifica a string no conjunto ALPHA_CHARS
			*/
			{
			        int vI, vContr, vK, vRet;
			        String vStr;
			        /**
			        * cypher the key
			        */
			       	vStr = "";
			        // Encoding picks a random shift key; decoding reads the key back from the
			        // first character's index and strips that character before shifting.
			        if( pSep == 'E' ){
			        	vK = (int)(Math.random() * (ALPHA_CHARS.length()-1));
			            vContr = 1;
			        }
			        else {
			        vK = ALPHA_CHARS.indexOf( pS.charAt(0) );
			        pS = deleteCharAt(0, pS);
			        vContr = -1;
			        }
			        // Example decode: first char 'B' gives index 1, so vK becomes 2.
			        vK++;
			        for( vI = 0; vI < pS.length(); vI++){
			            // Odd 1-based positions shift by position+vK and even ones by position-vK,
			            // added when encoding and subtracted when decoding. Continuing the
			            // example, a 'D' at position 1 gives 3 - (1+2) = 0, so it decodes to 'A'.
			            vRet = ALPHA_CHARS.indexOf( pS.charAt(vI) ) + vContr * ( iif( odd(vI+1), vI+1 + vK, vI+1 - vK ));
			            do {
			                if( vRet > ( ALPHA_CHARS.length() - 1) ){
			                    vRet = vRet % ALPHA_CHARS.length();
			                }
			                // Negative results wrap around, e.g. -2 becomes 36 + (-2 % 36) = 34,
			                // the character '8'.
			                if( vRet < 0 ){
			                    vRet = ALPHA_CHARS.length() + vRet % ALPHA_CHARS.length();
			                }
			            } while ( ! (( vRet <= ( ALPHA_CHARS.length() - 1)) && ( vRet >= 0 )));
			            vRet++;
			            vStr = vStr + ALPHA_CHARS.charAt(vRet-1);
			        }

			        if( pSep == 'E') {
			        	// Prefixes the key character so that a later 'D' call can recover vK.
			        	vStr = ALPHA_CHARS.charAt(vK-1) + vStr;
			        }
			  return vStr;
			}
	
	
	private String padr( String pS, int pTam, char pCarPad){
		// Pads on the right, then truncates, e.g. padr("7", 3, '0') gives "700" and padr("ABCD",
		// 3, '0') gives "ABC".
		return ( pS + stringOfChar( pCarPad, pTam) ).substring(0, pTam);
	}

	private String calcdig( String pS ){
		 int vSomador, vK, vTam; 
		vSomador = 0;
		for ( vK=pS.length()-1; vK >= 0; vK-- ){
			// Weights cycle 2..9 starting from the rightmost digit. For "12": 2*2 + 1*3 = 7, 7 %
			// 11 = 7, so the result is "4".
			vTam =  (pS.length()-( vK + 1 )) % 8 + 2;
			vSomador = vSomador + vTam * Integer.parseInt( pS.charAt( vK )+"" );
		}
		// A remainder of 0 or 1 gives an empty string, and a remainder of 1 less than 11 can give
		// "10", so the result has 0 to 2 characters.
		return iif(( vSomador % 11 ) <= 1, "", String.valueOf( 11 - ( vSomador % 11 ) ) );
	}

	
	/**
	 * Prepara o número único de check-up da chave, de acordo com o processo de validação da chave 
	 * 
	 * @param pKey parte da chave que realmente diz respeito à identificação do sistema  
	 * 
	 * @return String os dígitos finais da série
	 */
	private String calcNumChk(String pKey){
		 String vEven, vOdd, vS;
		 int vI;
		vEven = "";
		vOdd = "";
		for (vI=0; vI < pKey.length(); vI++){
			// Key characters are digits or uppercase letters, whose codes are two digits, so vS is
			// "0" plus two digits. For 'A', "065" puts '5' into vEven and '6' into vOdd.
			vS = formatNum( pKey.charAt(vI), 3); //colocar zeros à esquerda
			vEven = vEven + vS.charAt(2);
			vOdd = vOdd + vS.charAt(1);

		}
		return calcdig(vEven) + calcdig( vOdd );
	}

	private int[] convertBytes(byte[] bytes) {
        int[] ints = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masks to 0..255 so that negative Java bytes index the alphabet correctly.
            ints[i] = bytes[i] & 0xFF;
        }
        return ints;
    }
	
	private boolean odd(int pN){
		return ( pN % 2 != 0 );
	}
	
	private void makeErrorIf( boolean pCond, ExceptionMessage pMsg ) throws Exception{
		if( pCond ){
			// Every validation failure, including a format error, is reported as WFRSystemExpired.
			throw new WFRSystemExpired(pMsg);
		}
	}

	private String deleteCharAt( int pPos, String pS ){
		 String vNew;
		vNew = pS.substring(0,pPos) + pS.substring(pPos+1);
		return vNew;
	}

	private String setCharAt( int pPos, char pCar , String pS) {
		 String vNew;
		vNew = pS.substring(0,pPos) + pCar + pS.substring(pPos+1);
		return vNew;
	}

	/**
	 * Retorna uma string com o caracter pCar repetido 'pRep' vezes
	 * 
	 * @param pCar o caracter que será setado
	 * @param pRep o número de vezes que o caracter deve ser repetido na string
	 * @return String com o caracter repetido
	 */
	private String stringOfChar( char pCar, int pRep ){
		String vStr="";
		int vI;
		for( vI = 1; vI<= pRep; vI++) vStr = vStr + pCar;
		return vStr;
	}
	

	
	/**
	 * An empty pStr gives true.
	 */
	private boolean charsInSet(String pStr, String pSet ){
		 int vI;
		 boolean vResult=true;
		for ( vI=0; vI<pStr.length(); vI++){
			if ( pSet.indexOf( pStr.charAt( vI ) ) == -1) {
				vResult = false;
				break;
			}
		}
		return vResult;
	}

	private int indexOfString( String pStr, String[] pSet, boolean pCase){
		 int vI, vPos=-1;
		for ( vI=0; vI<pSet.length; vI++){
			if ( (pCase && pStr.compareTo(pSet[vI]) == 0) || ( !pCase && pStr.equalsIgnoreCase(pSet[vI]) )) {
				vPos  = vI;
				break;
			}
		}
		return vPos;
	}

	
	/**
	 * Builds a 15-character abbreviation from the name's words after removing accents, dropping
	 * characters outside the alphabet and excluding the words listed in vArrExcl.
	 */
	protected String abreviaNomeEntidade(){
		 String [] vArrExcl = {"",a.a(""),a.a(""),
				a.a(""),a.a(""),a.a(""),
				a.a("")}; //strings a serem excluídas
		String vUPPERCASE = a.a("");
		String vLCase     = a.a("");
		String vEntidadeAbreviada = "";
		List<String> vLs = null;
		int vJ;
		String vEntidade = fNomeEntidade.toUpperCase();
		vEntidade = translateAcentos(vEntidade);
		/**
		 * percorre o nome de trás para frente, removendo os caracteres fora de ALPHA_CHARS
		 */
		for(int vI = vEntidade.length() - 1; vI >= 0; vI--){
			if( vLCase.indexOf(vEntidade.charAt(vI)) != -1 ){
				setCharAt(vI, ' ', vEntidade );
			}else if( ( vEntidade.charAt(vI) != ' ' ) && ( ALPHA_CHARS.indexOf(vEntidade.charAt(vI)) == -1 )){
				vEntidade = deleteCharAt(vI, vEntidade);
			}
		}
		try {
			vLs = Functions.stringToList( vEntidade, a.a("") );
			for ( vJ = vLs.size() - 1; vJ >= 0; vJ-- ){
				/**
				* excluir as strings do array conforme necessário
				*/
				if ( indexOfString( vLs.get(vJ), vArrExcl, false) != -1 ){
					vLs.remove(vJ);
					vJ--;
				}
			}
			
			for ( vJ = 0; vJ<vLs.size(); vJ++ ){
					/**
					* compor a abreviação do nome do sistema 
					*/
				int tam = ((TAM_ABREV_ENTIDADE - vEntidadeAbreviada.length()) / (vLs.size() - vJ));
				vEntidadeAbreviada = vEntidadeAbreviada + vLs.get(vJ).substring(0, tam);
			}						
		} catch (Exception ex) {
			logger.error( "", getCodigoSistema() , ex );
		}
		/**
		 * zerar os ultimos caracteres da abreviatura do nome do sistema
		 */ 
		vEntidadeAbreviada = padr(vEntidadeAbreviada, TAM_ABREV_ENTIDADE, '0');
		return vEntidadeAbreviada;
	}
	
	private String translateAcentos( String pS ){
		String vListaOrignal = a.a("");
		String vListaSubstituir = a.a("");
		int vPos;
		int vI;
		String vS1 = "";
		for (vI=0; vI<pS.length(); vI++){
			// Replaces a character found in the first list with the character at the same index in
			// the second.
			if ( ( vPos = vListaOrignal.indexOf( pS.charAt(vI) ) ) != -1 ){
				vS1 = vS1 + vListaSubstituir.charAt(vPos);
			}else{
				vS1 = vS1 + pS.charAt(vI);
			}
		}
		return vS1;
	}
	
	private String codificaNomeEntidade(){
		// Assumes the digest string has at least 15 characters.
		return MD5AsString(fNomeEntidade).substring(0, TAM_ABREV_ENTIDADE);
	}
	
	private String MD5AsString( String pS){
		 String vRet;
		vRet = "";
		int[] vDigest;
		MessageDigest vMessageDigest;
		try {
			// On any failure the digest is empty, so the result is an empty string.
			vMessageDigest = MessageDigest.getInstance(a.a(""));
			vMessageDigest.update(pS.getBytes(Settings.CHARSET));
			vDigest = convertBytes(vMessageDigest.digest());
		} catch (Exception ex) {
			vDigest = new int[0];
			vRet = "";
		}
		for (int vI = 0; vI < vDigest.length; vI++) {
			// Each unsigned byte maps to a symbol by modulo 36, e.g. 200 % 36 = 20 gives 'U'.
			vRet = vRet + ALPHA_CHARS.charAt(vDigest[vI] % ALPHA_CHARS.length());
		}
        return vRet;
    }
	public Calendar getDataValidade(){
		return fDataValidade;
	}
	public void setCodigoSistema(String pCodigoSistema){
		fCodigoSistema = pCodigoSistema;
	}
	public void setChaveSerial(String pChaveSerial) throws Exception{
		String vNumChk, vRealNumChk;
		String vEntidade, vSistema, vDataValidade;
		
		makeErrorIf( pChaveSerial == null || pChaveSerial.length() == 0, ExceptionMessage.ERROR_SERIAL_NUMBER_NOT_FOUND);
		makeErrorIf( pChaveSerial.length() != TAM_CHAVE_SERIAL, ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER );
		// This check must run before decoding, because ascToAlpha uses indexOf and would treat a
		// foreign character as -1.
		makeErrorIf( ! charsInSet(pChaveSerial, ALPHA_CHARS), ExceptionMessage.ERROR_SERIAL_NUMBER_FAILED);

		String vChaveSerialAux = pChaveSerial;
		// Decoding drops the leading key character, leaving 24 characters: 4 expiry, 3 system, 15
		// customer, 2 check.
		vChaveSerialAux = ascToAlpha(pChaveSerial, 'D');
		 int vInicio = 0;
		vDataValidade = vChaveSerialAux.substring(vInicio, vInicio + TAM_DATA_VALIDADE); vInicio = vInicio + TAM_DATA_VALIDADE;
		vSistema = vChaveSerialAux.substring(vInicio, vInicio + TAM_CODIGO_SISTEMA);vInicio = vInicio + TAM_CODIGO_SISTEMA;
		vEntidade = vChaveSerialAux.substring(vInicio, vInicio + TAM_ABREV_ENTIDADE);vInicio = vInicio + TAM_ABREV_ENTIDADE;
		vNumChk = vChaveSerialAux.substring(vInicio, vInicio + TAM_NUM_CHECK);
		// The check digits are recomputed over the first 22 decoded characters and must equal the
		// last two.
		vRealNumChk = calcNumChk(vChaveSerialAux.substring(0, vChaveSerialAux.length() - TAM_NUM_CHECK));
		makeErrorIf( ! vRealNumChk.equals(vNumChk), ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER);
		// The system code is right-padded with '0' to 3 characters before comparing, so code "7"
		// must appear as "700".
		makeErrorIf( ! vSistema.equals(padr( fCodigoSistema, TAM_CODIGO_SISTEMA, '0')), ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_SYSTEM );
		makeErrorIf( ! vEntidade.equals(fEntidadeAbreviada), ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_CUSTOMER);
		fDataValidade = Calendar.getInstance();
		fDataValidade.set(1899, 11, 30, 0, 0, 0); //data base da contagem de dias da validade
		// The 4 expiry characters are hexadecimal day counts added to the base date, e.g. "00FF"
		// adds 255 days.
		fDataValidade.add(Calendar.DATE, Integer.parseInt(vDataValidade, 16));
	}
	public String getCodigoSistema(){
		return fCodigoSistema;
	}
	
	public String getNomeEntidade(){
		return fNomeEntidade;
	}
}
