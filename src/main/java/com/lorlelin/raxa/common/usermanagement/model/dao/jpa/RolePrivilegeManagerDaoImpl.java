/*
 * Seeds and maintains role and privilege data. At startup it makes sure the default roles, the
 * raxa and executor users, the stored application resources and CRUD operations, and the root
 * administrator's grants all exist, inside one transaction. Afterwards it serves role lookups and
 * creates, updates or removes roles from a map of application objects to the operations allowed on
 * them. Each grant is an ApplicationResourceCRUDRecord that pairs one ApplicationResource with one
 * CRUDOperation. The findOrCreate helpers reuse the stored row for a name or type before adding a
 * new one, so repeated startups do not duplicate rows.
 */
package com.lorlelin.raxa.common.usermanagement.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.usermanagement.model.ApplicationResource;
import com.lorlelin.raxa.common.usermanagement.model.ApplicationResourceCRUDRecord;
import com.lorlelin.raxa.common.usermanagement.model.CRUDOperation;
import com.lorlelin.raxa.common.usermanagement.model.RaxaRole;
import com.lorlelin.raxa.common.usermanagement.model.RaxaRoleImpl;
import com.lorlelin.raxa.common.usermanagement.model.RaxaUser;
import com.lorlelin.raxa.common.usermanagement.model.dao.CRUDOperationDAO;
import com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeCRUDDAO;
import com.lorlelin.raxa.common.usermanagement.model.dao.PrivilegeDAO;
import com.lorlelin.raxa.common.usermanagement.model.dao.RoleDAO;
import com.lorlelin.raxa.common.usermanagement.model.dao.RolePrivilegeManagerDao;
import com.lorlelin.raxa.common.usermanagement.model.dao.UserDAO;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Spring builds this as a repository bean and fills in the named DAOs and the transaction manager
 * before calling init.
 */
@Repository
public class RolePrivilegeManagerDaoImpl extends GenericDaoImpl implements
        RolePrivilegeManagerDao {

    private final Logger logger = LoggingService.getLogger(getClass());

    @Resource(name = "raxaUserDao")
    private UserDAO raxaUserDAO;

    @Resource(name = "raxaRoleDao")
    public RoleDAO raxaRoleDAO;

    /**
     * Drives the TransactionTemplate that wraps all of init's startup work in a single
     * transaction.
     */
    @Resource(name = "txManager")
    private PlatformTransactionManager txManager;

    @Resource(name = "privilegeDao")
    public PrivilegeDAO privilegeDao;

    @Resource(name = "crudOperationDao")
    public CRUDOperationDAO cruOperationDAO;

    @Resource(name = "privilegeCRUDDao")
    public PrivilegeCRUDDAO privilegeCRUDDAO;

    /** The first password of the built-in users raxa and executor. */
    @Value("${raxa.default.password}")
    private String defaultPassword;

    /**
     * Runs once after injection, and its order matters. The roles must exist before the raxa user
     * is given them. Privileges and CRUD operations are synchronized before any grant that points
     * at them is built.
     */
    @PostConstruct
    public void init() {
        TransactionTemplate transactionTemplate = new TransactionTemplate(txManager);
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        // Any exception is logged and rethrown as a RuntimeException, which makes the template
        // roll back everything done here, so a failed startup leaves no partial seed data.
        transactionTemplate.execute(new TransactionCallbackWithoutResult() {

            public void doInTransactionWithoutResult(TransactionStatus status) {
                try {
                    RaxaUser defaultUser = raxaUserDAO.getUserByName("raxa");
                    // The TreeSet needs RaxaRoleImpl to be comparable. Every DefaultRoles value is
                    // looked up or created, so the set holds all default roles even on a fresh
                    // database.
                    Set<RaxaRoleImpl> defaultRoles = new TreeSet<RaxaRoleImpl>();

                    for (RaxaRole.DefaultRoles defaultRole : RaxaRole.DefaultRoles.values())
                        defaultRoles.add(findOrCreateRole(defaultRole.toString()));

                    // A missing raxa user is created with the configured default password. An
                    // existing one keeps its password but is re-enabled and saved on every start.
                    if (defaultUser == null) {
                        defaultUser = new RaxaUser();
                        defaultUser.setUsername("raxa");
                        defaultUser.setPassword(defaultPassword);
                    }
                    defaultUser.setEnabled(true);
                    raxaUserDAO.saveUser(defaultUser);

                    // Roles are assigned only when the user has none, so roles changed later by an
                    // administrator survive restarts.
                    if (defaultUser.getRoles() == null || defaultUser.getRoles().size() == 0) {
                        defaultUser.setRoles(defaultRoles);
                        raxaUserDAO.saveUser(defaultUser);
                    }

                    Set<ApplicationResourceCRUDRecord> privilegeCRUDRecords = new HashSet<ApplicationResourceCRUDRecord>();
                    // The result of synchronizePrivileges decides below whether the root role's
                    // grants are rebuilt. The CRUD operations are synchronized in either case.
                    boolean privilegesChanged = privilegeDao.synchronizePrivileges(Privileges.AppObject.values());
                    cruOperationDAO.synchronizeCRUDOperationsToDatabase(Privileges.Privilege.values());
                    ApplicationResourceCRUDRecord privilegeCRUDRecord;

                    RaxaRoleImpl rootRole = findOrCreateRole(RaxaRole.DefaultRoles.ROOT_ADMINISTRATOR.toString());
                    // When privilegesChanged is true, the root administrator's grants are replaced
                    // with one ALL grant per AppObject; for example, three AppObject values give
                    // three records. When it is false, the root role is left as stored.
                    if (privilegesChanged) {
                        for (Privileges.AppObject appObject : Privileges.AppObject.values()) {
                            ApplicationResource thisPrivilege = findOrCreateAppObject(appObject);
                            privilegeCRUDRecord = new ApplicationResourceCRUDRecord();
                            privilegeCRUDRecord.setAppResourceInRecord(thisPrivilege);
                            privilegeCRUDRecord.setTheCrudOperationChoice(findOrCreateCRUDOperation(Privileges.Privilege.ALL));
                            logger.info("persisting appObject " + appObject.toString());
                            // Swapping in the stored record, when one exists, keeps a single row
                            // per resource and operation pair.
                            privilegeCRUDRecord = findOrCreatePrivilegeCRUDRecord(privilegeCRUDRecord);
                            privilegeCRUDRecords.add(privilegeCRUDRecord);
                        }

                        rootRole.setPrivilegeMaps(privilegeCRUDRecords);
                        raxaRoleDAO.updateRole(rootRole);
                    }
                    RaxaUser executorUser = raxaUserDAO.getUserByName("executor");
                    // Kept here because the branch at the end must call saveUser for a new
                    // executor and updateUser for a stored one.
                    boolean isExecutorUserNew = executorUser == null;
                    if (isExecutorUserNew) {
                        executorUser = new RaxaUser();
                        executorUser.setUsername("executor");
                        executorUser.setPassword(defaultPassword);
                    }
                    executorUser.setEnabled(true);

                    // An executor with no roles gets the SCAN_EXECUTOR role, whose grants are
                    // replaced by the single EDIT grant on DSC_SCAN. An executor that already has
                    // roles keeps them and is only enabled.
                    if (executorUser.getRoles() == null || executorUser.getRoles().size() == 0) {
                        Set<RaxaRoleImpl> executorRoles = new HashSet<RaxaRoleImpl>();
                        RaxaRoleImpl executorRole = findOrCreateRole(RaxaRole.DefaultRoles.SCAN_EXECUTOR.toString());
                        Set<ApplicationResourceCRUDRecord> privilegeCRUDRecordsForExecutorRole = new TreeSet<ApplicationResourceCRUDRecord>();
                        ApplicationResourceCRUDRecord privilegeCRUDRecord2;
                        privilegeCRUDRecord2 = new ApplicationResourceCRUDRecord();
                        privilegeCRUDRecord2.setAppResourceInRecord(findOrCreateAppObject(Privileges.AppObject.DSC_SCAN));
                        privilegeCRUDRecord2.setTheCrudOperationChoice(findOrCreateCRUDOperation(Privileges.Privilege.EDIT));
                        privilegeCRUDRecord2 = findOrCreatePrivilegeCRUDRecord(privilegeCRUDRecord2);
                        privilegeCRUDRecordsForExecutorRole.add(privilegeCRUDRecord2);

                        executorRole.setPrivilegeMaps(privilegeCRUDRecordsForExecutorRole);
                        executorRoles.add(executorRole);
                        executorUser.setRoles(executorRoles);

                    }
                    if (isExecutorUserNew)
                        raxaUserDAO.saveUser(executorUser);
                    else
                        raxaUserDAO.updateUser(executorUser);

                } catch (Exception e) {
                    LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
                    throw new RuntimeException(e);
                }

            }
        });
    }

    /**
     * Looks the pair up by resource name and operation type, so both must already be set on the
     * argument. With no stored match, the argument itself is persisted and returned; otherwise the
     * stored record is returned and the argument is discarded.
     */
    private ApplicationResourceCRUDRecord findOrCreatePrivilegeCRUDRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord) {
        ApplicationResourceCRUDRecord privilegeCRUDRecordFromDb;

        privilegeCRUDRecordFromDb = privilegeCRUDDAO.getPrivilegeCRUDRecord(privilegeCRUDRecord.getAppResourceInRecord().getName(), privilegeCRUDRecord.getTheCrudOperationChoice().getType());
        if (privilegeCRUDRecordFromDb == null) {
            privilegeCRUDDAO.addPrivilegeCRUDRecord(privilegeCRUDRecord);
            return privilegeCRUDRecord;
        } else {
            return privilegeCRUDRecordFromDb;
        }

    }

    /**
     * Returns the stored resource for the enum value, adding a new one named by getName when the
     * lookup finds none.
     */
    private ApplicationResource findOrCreateAppObject(Privileges.AppObject appObject) {
        ApplicationResource raxaPrivilege = privilegeDao.getPrivilege(appObject.toString());
        if (raxaPrivilege == null) {
            raxaPrivilege = new ApplicationResource();
            raxaPrivilege.setName(appObject.getName());

            privilegeDao.addPrivilege(raxaPrivilege);
        }
        return raxaPrivilege;
    }

    /**
     * Uses the same lookup-or-add pattern for operations, keyed and named by the Privilege's
     * toString value.
     */
    private CRUDOperation findOrCreateCRUDOperation(Privileges.Privilege privilege) {
        CRUDOperation cOperation = cruOperationDAO.getCRUDOperation(privilege.toString());
        if (cOperation == null) {
            cOperation = new CRUDOperation();
            cOperation.setType(privilege.toString());
            cruOperationDAO.addCRUDOperation(cOperation);
        }
        return cOperation;
    }

    /**
     * Adding a role only when the name lookup fails keeps default role names unique across
     * restarts.
     */
    private RaxaRoleImpl findOrCreateRole(String roleName) {
        RaxaRoleImpl role = raxaRoleDAO.getRole(roleName);
        if (role == null) {
            role = new RaxaRoleImpl();
            role.setRoleName(roleName);
            raxaRoleDAO.addRole(role);
        }
        return role;
    }

    public RaxaRole[] getAllRoles() {
        return raxaRoleDAO.getAllRoles();
    }

    public RaxaRole getRole(String roleName) {
        return raxaRoleDAO.getRole(roleName);
    }

    /**
     * True when no role with that name is stored.
     */
    public boolean isRoleNameAvailable(String roleName) {
        return getRole(roleName) == null;
    }


    /**
     * Builds a new role holding the given grants and adds it. It makes no duplicate-name check of
     * its own.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false)
    private void createRole(String roleName, Set<ApplicationResourceCRUDRecord> privileges) {
        RaxaRole role = new RaxaRoleImpl();
        role.setRoleName(roleName);
        role.setPrivilegeMaps(privileges);
        raxaRoleDAO.addRole(role);
    }

    /**
     * Maps each enum value to its stored resource, with the TreeSet collapsing duplicates. A value
     * with no stored resource yields null, which a naturally ordered TreeSet rejects with a
     * NullPointerException.
     */
    public Set<ApplicationResource> getPrivilegeEntitiesForPrivileges(Privileges.AppObject[] privileges) {

        Set<ApplicationResource> privilegeEntitySet = new TreeSet<ApplicationResource>();
        for (Privileges.AppObject appObject : privileges) {
            privilegeEntitySet.add(privilegeDao.getPrivilege(appObject.toString()));
        }

        return privilegeEntitySet;
    }

    /**
     * Turns the requested object-to-operations map into grant records and stores a new role
     * holding them.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false)
    public void createRole(String roleName, HashMap<Privileges.AppObject, Set<Privileges.Privilege>> privilegeMap) {
        Set<ApplicationResourceCRUDRecord> privilegeCRUDOperations = retrievePrivilegeCRUDOperations(privilegeMap);

        createRole(roleName, privilegeCRUDOperations);
    }

    /**
     * Flattens the map into one record per object and operation; for example, {CMN_USER: {VIEW,
     * EDIT}} gives two records. A stored record is reused. Otherwise a new one is built in memory
     * from the stored resource and operation, and it is persisted only if the caller passes it
     * through findOrCreatePrivilegeCRUDRecord, as updateRole does.
     */
    private Set<ApplicationResourceCRUDRecord> retrievePrivilegeCRUDOperations(HashMap<Privileges.AppObject, Set<Privileges.Privilege>> privilegeMap) {
        Set<ApplicationResourceCRUDRecord> privilegeCRUDOperations = new TreeSet<ApplicationResourceCRUDRecord>();
        for (Privileges.AppObject appObject : privilegeMap.keySet()) {
            Set<Privileges.Privilege> privileges = privilegeMap.get(appObject);
            for (Privileges.Privilege privilege : privileges) {
                String appObjectName = appObject.getName();
                String privilegeType = privilege.getName();
                ApplicationResourceCRUDRecord privilegeCRUDRecord = privilegeCRUDDAO.getPrivilegeCRUDRecord(appObjectName, privilegeType);

                if (privilegeCRUDRecord == null) {
                    privilegeCRUDRecord = new ApplicationResourceCRUDRecord();
                    privilegeCRUDRecord.setAppResourceInRecord(privilegeDao.getPrivilege(appObjectName));
                    privilegeCRUDRecord.setTheCrudOperationChoice(cruOperationDAO.getCRUDOperation(privilegeType));
                }
                privilegeCRUDOperations.add(privilegeCRUDRecord);
            }
        }
        return privilegeCRUDOperations;
    }

    /**
     * Replaces the role's whole grant set with exactly the requested pairs, so any pair left out
     * of the map is revoked. The role must already exist.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false)
    public void updateRole(String roleName, HashMap<Privileges.AppObject, Set<Privileges.Privilege>> privilegeMap) {
        Set<ApplicationResourceCRUDRecord> privilegeCRUDOperationsRequested = retrievePrivilegeCRUDOperations(privilegeMap);
        Set<ApplicationResourceCRUDRecord> newPrivilegeCRUDOperationsToBeAssociated = new TreeSet<ApplicationResourceCRUDRecord>();
        RaxaRole role = raxaRoleDAO.getRole(roleName);
        for (ApplicationResourceCRUDRecord privilegeCRUDRecord : privilegeCRUDOperationsRequested) {
            // Records built in memory by retrievePrivilegeCRUDOperations are persisted here, and
            // stored ones come back unchanged.
            newPrivilegeCRUDOperationsToBeAssociated.add(findOrCreatePrivilegeCRUDRecord(privilegeCRUDRecord));
        }
        role.setPrivilegeMaps(newPrivilegeCRUDOperationsToBeAssociated);
        raxaRoleDAO.updateRole(role);
    }

    /**
     * Looks the role up by name and hands the stored entity to the DAO for removal.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = false)
    public void removeRole(String roleName) {
        RaxaRole role = raxaRoleDAO.getRole(roleName);
        raxaRoleDAO.removeRole(role);
    }
}
