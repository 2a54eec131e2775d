/*
 * Pairs a value with an int type code; the static getObject unwraps a Data to its value and passes
 * any other object through unchanged.
 */
package wfr.sys;

public class Data {
  private Object value;
  private int type;
  public Data(Object value, int type) {
    this.value = value;
    this.type = type;
  }

  public void setType(int type){
    this.type = type;
  }

  public int getType(){
    return type;
  }

  public void setValue(Object val){
    value = val;
  }

  public Object getValue(){
    return value;
  }

  public static final Object getObject(Object data){
    if(data instanceof Data){
      return ((Data) data).getValue();
    }
    return data;
  }

  public String toString() {
    if(value != null){
      // Returns null, not the text "null", when there is no value.
      return value.toString();
    }
    return null;
  }

}
