/*
 * Serves both as the request body, filled through its setters, and as the reply, whose nested data
 * object is read for the captcha.
 */
package drarotro.model;

/**
 * The body of register, login and verify. The reply's data may carry the captcha (the sent
 * code), which is then filled in for the user.
 */
public class Auth {

    /**
     * The same type is nested here, so the reply's fields are read from getData() rather than from
     * this object.
     */
    private Auth data;
    private String username;
    private String email;
    private String phone;
    private String password;
    private String captcha;

    public Auth getData() {
        return data;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

}
