/*
 * Plain holder with four public String fields, each null until a check sets it.
 */
package epay.check;

/**
 * One problem found by a check: its type, code (e.g. FC8802), title and message.
 */
public class ErrorInfo {
    public String type;
    public String code;
    public String title;
    public String message;
}
