/*
 * JPA entity for a named role that is also, through getAuthority, the authority string the
 * security layer sees. The unique role name is its whole identity for ordering, equality and
 * hashing, while the database key is a generated id. Users come from the user side of the
 * relation, and privilege records are linked through a join table this entity owns.
 */
package com.lorlelin.raxa.common.usermanagement.model;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Set;

import javax.persistence.CascadeType;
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

/**
 * The JPQL below selects from this entity name, so renaming it means changing both queries.
 */
@Entity(name = "RAXA_ROLE")
@NamedQueries({
        // Despite its name, :id binds a role name, not the key.
        @NamedQuery(name = "findByRoleName", query = "SELECT r FROM RAXA_ROLE r WHERE r.roleName = :id")
        , @NamedQuery(name = "findAllRoles", query = "SELECT r FROM RAXA_ROLE r")
})
public class RaxaRoleImpl implements Storable, RaxaRole {
    static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column(name = "R_ROLE_PK")
    private Integer id;

    @Column(unique = true)
    private String roleName;

    private String description;

    // JPA's optimistic-lock counter: writing a stale copy fails rather than overwriting newer
    // changes.
    @Version
    private int version;

    // Inverse side of the users' roles mapping, so changes to this set are not written when the
    // role is saved.
    @ManyToMany(mappedBy = "roles", fetch = FetchType.EAGER)
    private Set<RaxaUser> users;

    // Persisting or merging a role does the same to its privilege records; they are shared between
    // roles, so removing a role leaves them.
    @ManyToMany(fetch = FetchType.EAGER, cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    @JoinTable(name = "ROLE_PRIVILEGE_RELATION", joinColumns = {
            @JoinColumn(name = "R_ROLE_PK", referencedColumnName = "R_ROLE_PK")}, inverseJoinColumns = {
            @JoinColumn(name = "APP_RESOURCE_CRUD_PK", referencedColumnName = "APP_RESOURCE_CRUD_PK")})
    Set<ApplicationResourceCRUDRecord> privilegeMaps;

    /**
     * @see org.acegisecurity.GrantedAuthority#getAuthority()
     */
    public String getAuthority() {
        return getRoleName();
    }

    /**
     * @see com.lorlelin.raxa.common.model.Storable#getId()
     */
    public Integer getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public RaxaUser[] getUsers() {
        // Builds a new array on each call, so changing it leaves the mapped set alone.
        return users.toArray(new RaxaUser[users.size()]);
    }

    public int compareTo(Object other) {
        RaxaRole role2 = (RaxaRole) other;
        return roleName.compareTo(role2.getRoleName());
    }

    // Equality, ordering and hashCode use only roleName, so instances with different ids but the
    // same name are equal and collapse to one Set element.
    @Override
    public boolean equals(Object other) {
        RaxaRole role2 = (RaxaRole) other;
        return roleName.equals(role2.getRoleName());
    }

    @Override
    public int hashCode() {
        return roleName == null ? 0 : roleName.hashCode();
    }

    /**
     * Returns the privilegeMaps.
     *
     * @return Set
     */
    public Set<ApplicationResourceCRUDRecord> getPrivilegeMaps() {
        return privilegeMaps;
    }

    /**
     * Sets the privilegeMaps.
     *
     * @param privilegeMaps The privilegeMaps to set
     */
    public void setPrivilegeMaps(Set<ApplicationResourceCRUDRecord> privilegeMaps) {
        this.privilegeMaps = privilegeMaps;
    }

    /**
     * removes a PrivilegeCRUDRecord from PrivilegeMaps
     *
     * @param privilegeCRUDRecord the PrivilegeCRUDRecord to be removed.
     */
    public void removePrivilegeCrudRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord) {
        // Drops only this role's link to the record; the record itself stays.
        privilegeMaps.remove(privilegeCRUDRecord);
    }

    /**
     * Returns the description.
     *
     * @return String
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     *
     * @param description The description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // For ADMIN and Administrators this gives ADMIN-Administrators; a null part prints as
        // null.
        return roleName + "-" + description;
    }

}
