/*
 * Jackson maps this bean to and from JSON through its getter and setter pairs; it holds no logic,
 * and each setter stores the value as given. Because of NON_NULL, a property left null is left out
 * of the written JSON, so a caller fills only the fields a given call needs and the rest are not
 * sent at all.
 */
package be.telmemex.predict.webservices.api.v1.data;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.project.trunks.webform.dto.TRowDTO;

/**
 * Body of addParticipant (registration) and updateUserInfo_p (account update): the participant's
 * data, the encrypted password and the session's custom parameters.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ParticipantDto {
    private String idUser;
    private String login;
    /**
     * Holds the password exactly as it was set; nothing here encrypts it, so it must already be in
     * its sent form when set.
     */
    private String pwd;
    private String firstname;
    private String lastname;
    private String email;
    private String codpay;
    private String codlan;
    /**
     * Left null, the whole params object is dropped from the JSON rather than sent as null.
     */
    private TRowDTO params;

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCodpay() {
        return codpay;
    }

    public void setCodpay(String codpay) {
        this.codpay = codpay;
    }

    public String getCodlan() {
        return codlan;
    }

    public void setCodlan(String codlan) {
        this.codlan = codlan;
    }

    public TRowDTO getParams() {
        return params;
    }

    public void setParams(TRowDTO params) {
        this.params = params;
    }
}
