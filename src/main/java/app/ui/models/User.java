package app.ui.models;

/**
 * The signed-in user kept in AppConfig.session. A guest is a User whose id is "", so the session
 * is never null.
 */
public class User {

    private String userId;
    private String name;
    private String email;
    private String phone;
    private String type;

    /**
     * A guest: every field is "".
     */
    public User() {
        this("", "", "", "", "");
    }

    /**
     * type is the account kind, "Normal" for an email and password account.
     */
    public User(String userId, String name, String email, String phone, String type) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
