/*
 * Jackson fills this bean from the login answer through its setters; it carries no logic. Because
 * unknown properties are ignored, the answer may hold more members than these six fields without
 * the reading failing, and a member that is absent leaves its field null.
 */
package be.telmemex.predict.webservices.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Data of the login answer: the user's id (empty when the login is refused), names, e-mail,
 * profile and country code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSessionDto {
    /**
     * Null when the answer lacks the member, as opposed to the empty value of a refused login.
     */
    private String idUser;
    private String firstName;
    private String lastName;
    private String email;
    private String profile;
    private String CODPAY;

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getCODPAY() {
        return CODPAY;
    }

    public void setCODPAY(String CODPAY) {
        this.CODPAY = CODPAY;
    }
}
