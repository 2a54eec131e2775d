// Stand-in for the hidden-string holder: it decodes nothing and holds no text;
// each hidden string stays as the (empty) text it is handed.
package unnamed;

public class a {

  public static String a(String s) {
    return s;
  }
}
