/*
 * Persisted repository connection record holding a name, user name, password, URL and a required
 * driver type. The password field always holds ciphertext: the setter encrypts it through the
 * shared encryptor and the getter decrypts it. If decryption fails with IllegalBlockSizeException,
 * the stored text is taken as plain text, returned as it is and re-encrypted in place. Any other
 * encryption or decryption failure is wrapped in UserAccountException. setDriver refreshes the URL
 * by the same rule DataSourceAccountMapping uses.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.exception.UserAccountException;
import com.lorlelin.raxa.common.security.DESEncrypter;
import com.lorlelin.raxa.common.util.SecurityFactory;
import com.lorlelin.raxa.discovery.model.DataSourceType;

import javax.crypto.IllegalBlockSizeException;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Version;

@Entity(name = "REPOS")
@NamedQueries({
	@NamedQuery(name = "getRepositoryById", query = "SELECT r FROM REPOS r WHERE r.id = :id"),
	@NamedQuery(name = "getRepositories", query = "SELECT r FROM REPOS r"),
	@NamedQuery(name = "getRepositoryByName", query = "SELECT r FROM REPOS r WHERE r.name = :name") })
public class Repository implements Storable {
	@Version
	private int version;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "REPOS_PK")
	private Integer id;

	private String userName;

	private String name;
	private String password;
	private String URL;

	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "DATA_SRC_TYP_PK", nullable = false)
	private DataSourceType driver;

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	// Static, so it is fetched once when the class loads and shared by every repository instance.
	private static DESEncrypter mEncryptor = SecurityFactory.getEncryptor();

	// A stored password that does not decrypt is taken as plain text and re-encrypted.
	private String decrypt(String encPassword) {
		try {
			return mEncryptor.decrypt(encPassword);
		} catch (IllegalBlockSizeException e) {
			// Reads the field, not the argument; getPassword passes the field, so both hold the
			// same text. After this the field holds ciphertext, so the next read decrypts
			// normally.
			String tmp = password;
			password = encrypt(password);
			return tmp;
		} catch (Exception e) {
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

	public String getPassword() {
		// A null password stays null and skips the encryptor.
		return password == null ? null : decrypt(password);
	}

	public void setPassword(String password) {
		// Encrypts right away, so the plain text is never kept in the field.
		this.password = password == null ? null : encrypt(password);
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}

	public DataSourceType getDriver() {
		return driver;
	}

	public void setDriver(DataSourceType driver) {
		// The URL is reset to the new driver's example URL when it is empty, when no driver was
		// set, or when it still equals the old driver's example URL; a custom URL is left as it
		// is.
		if (URL == null || URL.length() == 0 || this.driver == null || URL.equals(this.driver.getExampleURL()))
			URL = driver.getExampleURL();
		this.driver = driver;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
