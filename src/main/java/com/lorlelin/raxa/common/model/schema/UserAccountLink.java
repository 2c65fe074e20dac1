/*
 * Links a user account to a data source account mapping and holds that account's password only in
 * encrypted form, using one encryptor shared by all instances. Passwords are encrypted on
 * construction and in setPassword, and decrypted on every getPassword call. A stored value that
 * fails decryption with IllegalBlockSizeException is treated as plain text and re-encrypted in
 * place. A status and a transient message track the link's state: setStatus copies the status's
 * message, and setPassword resets the status to WAIT. Equality and the hash code depend on the
 * mapping and the user account together.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.Status;
import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.exception.UserAccountException;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.common.security.DESEncrypter;
import com.lorlelin.raxa.common.util.SecurityFactory;
import com.lorlelin.raxa.discovery.model.Classification;

import java.util.Set;

import javax.crypto.IllegalBlockSizeException;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

/**
 * Maps MD user accounts to data source level account.
 */
@Entity(name = "USR_ACCT_MAP")
public class UserAccountLink implements Storable {

    /**
     * Stored in the PWD_STRENGTH column. A null value is reported as INVALID by
     * getPasswordStrength.
     */
    public enum PasswordStrength {
        FAIR, INVALID, STRONG, GOOD, WEAK
    }

    /**
     * Static, so it is fetched once from SecurityFactory when the class loads and is shared by
     * every link.
     */
    private static final DESEncrypter mEncryptor = SecurityFactory.getEncryptor();

    private boolean discoveryAccount = false;

    @ManyToOne(cascade = CascadeType.MERGE)
    @JoinColumn(name = "DATA_SRC_ACCT_MAP_PK")
    private DataSourceAccountMapping dsm;

    private String encPwd;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "USR_ACCT_MAP_PK")
    private Integer id;

    /**
     * The field is transient, so it is not persisted. A loaded link holds the WAIT message until
     * setStatus or setMessage changes it.
     */
    private transient String message = Status.WAIT.getMessage();

    @Column(name = "PWD_STRENGTH")
    private PasswordStrength passwordStrength;

    /**
     * New links start in WAIT, which matches the initial message.
     */
    private Status status = Status.WAIT;
    @ManyToOne(cascade = CascadeType.MERGE)
    @JoinColumn(name = "USER_ACCT_PK")
    private UserAccount userAccount;

    /**
     * Optimistic locking
     */
    @Version
    private int version;

    public UserAccountLink() {

    }

    /**
     * A null password is stored as the encryption of the empty string, so getPassword then returns
     * "" rather than null.
     */
    public UserAccountLink(DataSourceAccountMapping dsm, UserAccount userAccount, String password) {
        this(dsm, userAccount);
        if (password == null) {
            password = "";
        }
        this.encPwd = encrypt(password);
    }

    /**
     * Leaves encPwd null, so getPassword returns null until setPassword is called.
     */
    public UserAccountLink(DataSourceAccountMapping dsm, UserAccount userAccount) {
        this.dsm = dsm;
        this.userAccount = userAccount;
    }

    /**
     * The fallback works on the encPwd field rather than on the argument, which is the same value
     * because getPassword passes encPwd.
     */
    private String decrypt(String encPassword) {
        try {
            return mEncryptor.decrypt(encPassword);
        } catch (IllegalBlockSizeException e) {
            // Handle a password that was stored without encryption:
            // store it encrypted and return the plain text.
            String tmp = encPwd;
            // Rewrites the field with the encrypted form, so later reads decrypt normally and any
            // later save stores it encrypted.
            encPwd = encrypt(encPwd);

            return tmp;
        } catch (Exception e) {
            // Any other decryption failure is wrapped in a UserAccountException.
            throw new UserAccountException(e);
        }
    }

    private String encrypt(String password) {
        try {
            return mEncryptor.encrypt(password);
        } catch (Exception e) {
            throw new UserAccountException(e);
        }
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj == null) {
            return false;
        }
        if (this == pObj) {
            return true;
        }
        if (!(pObj instanceof UserAccountLink)) {
            return false;
        }

        UserAccountLink ual = (UserAccountLink) pObj;
        // Requires a non-null dsm and userAccount on this object; a null dsm throws
        // NullPointerException here.
        return dsm.equals(ual.getDataSourceAccountMapping()) && userAccount.equals(ual.getUserAccount());
    }

    @Override
    public int hashCode() {
        // Null parts count as 0, giving 31 * hash(dsm) + hash(userAccount), which stays consistent
        // with equals.
        int result = dsm == null ? 0 : dsm.hashCode();
        return 31 * result + (userAccount == null ? 0 : userAccount.hashCode());
    }

    public DataSourceAccountMapping getDataSourceAccountMapping() {
        return dsm;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        Status status = getStatus();
        // status must be non-null. The icon path is the fixed folder followed by the status's
        // image name.
        return "img/icons/16/" + status.getImage();
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return userAccount.getName();
    }

    public String getPassword() {
        // Decrypts on every call and may rewrite encPwd as a side effect if the stored value was
        // plain text.
        return encPwd == null ? null : decrypt(encPwd);
    }

    public PasswordStrength getPasswordStrength() {
        // Never returns null: an unset strength reads as INVALID.
        return passwordStrength == null ? PasswordStrength.INVALID : passwordStrength;
    }

    public Status getStatus() {
        return status;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

	public int getVersion() {
		return version;
	}

    public boolean isDiscoveryAccount() {
        return discoveryAccount;
    }

    public void setAsDiscoveryAccount(boolean discovery) {
        discoveryAccount = discovery;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        // Renames the shared UserAccount object, not a copy held by this link.
        this.userAccount.setName(name);
    }

    public void setPassword(String password) {
        // null clears the stored password. Any change resets the status to WAIT, so an earlier
        // result no longer applies.
        encPwd = password == null ? null : encrypt(password);
        setStatus(Status.WAIT);
    }

    public void setPasswordStrength(PasswordStrength passwordStrength) {
        this.passwordStrength = passwordStrength;
    }

    public void setStatus(Status status) {
        this.status = status;
        // status must be non-null. The message is overwritten, so a setMessage call made before
        // setStatus is lost.
        this.message = status.getMessage();
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public void setVersion(int version) {
        this.version = version;
    }
 
    @Override
    public String toString() {
        return userAccount.toString();
    }

	public Set<Classification> getClassification() {
		return userAccount.getClassification();
	}
}
