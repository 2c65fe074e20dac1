package com.lorlelin.raxa.common.usermanagement.model;

import com.lorlelin.raxa.common.model.Storable;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Version;

import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.userdetails.UserDetails;

/**
 * A user of the server. It owns the link to its roles, which are its granted authorities.
 */
@Entity(name = "RAXA_USER")
@NamedQueries({
        // The user name is bound under the parameter name "id", as UserDAOImpl.getUserByName supplies it.
        @NamedQuery(name = "findByUsername", query = "SELECT r FROM RAXA_USER r WHERE r.username = :id")
        , @NamedQuery(name = "findAllUsers", query = "SELECT r FROM RAXA_USER r")
})
public class RaxaUser implements Storable, UserDetails {
    static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "R_USER_PK")
    private Integer id;

    @Version
    private int version;

    @Column(unique = true, nullable = false)
    private String username;

    private String password;

    private boolean enabled;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "USER_ROLE_RELATION", joinColumns = {
            @JoinColumn(name = "R_USER_PK", referencedColumnName = "R_USER_PK")}, inverseJoinColumns = {
            @JoinColumn(name = "R_ROLE_PK", referencedColumnName = "R_ROLE_PK")})
    private Set<RaxaRoleImpl> roles = new HashSet<RaxaRoleImpl>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Set<RaxaRoleImpl> getRoles() {
        return roles;
    }

    public void setRoles(Set<RaxaRoleImpl> roles) {
        this.roles = roles;
    }

    public GrantedAuthority[] getAuthorities() {
        return roles.toArray(new GrantedAuthority[roles.size()]);
    }

    public boolean isAccountNonExpired() {
        return true;
    }

    public boolean isAccountNonLocked() {
        return true;
    }

    public boolean isCredentialsNonExpired() {
        return true;
    }
}
