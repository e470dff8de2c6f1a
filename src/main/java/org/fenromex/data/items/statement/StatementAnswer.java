/*
 * Read-only holder for a status, captcha fields, an error code and text, and one LetterUnit. With
 * no constructor or setters shown, the fields keep their defaults unless filled by other means.
 */
package main.java.org.fenromex.data.items.statement;

public class StatementAnswer {
    private String status  = "";
    private String captcha_error  = "";
    private String captcha_image  = "";
    private String error_code = "";
    private String error_text = "";
    /**
     * Unlike the string fields, which default to empty, letter has no initializer and stays null
     * until assigned.
     */
    private LetterUnit letter;

    public String getStatus() {
        return status;
    }

    public String getCaptcha_error() {
        return captcha_error;
    }

    public String getCaptcha_image() {
        return captcha_image;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_text() {
        return error_text;
    }

    public LetterUnit getLetter() {
        return letter;
    }
}
