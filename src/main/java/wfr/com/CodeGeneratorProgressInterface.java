/*
 * Callback for code-generation progress: percent, localized messages with arguments, and showing
 * or closing the bar.
 */
package wfr.com;

import wfr.exceptions.ExceptionMessage;

public interface CodeGeneratorProgressInterface {

    public void setPercent(int percent);

    public void closeProgressBar();

    public void showProgressBar(ExceptionMessage exceptionMessage,
            Object... arguments);
    
    public void setMessage(ExceptionMessage exceptionMessage,
            Object... arguments);    
}
