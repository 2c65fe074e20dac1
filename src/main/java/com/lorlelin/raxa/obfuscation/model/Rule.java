package com.lorlelin.raxa.obfuscation.model;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.schema.Repository;
import com.lorlelin.raxa.common.util.ArraySetList;
import com.lorlelin.raxa.discovery.model.Classification;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Version;

/**
 * The entity name OBF_RULE is also the name used in JPQL, which is why the named query selects
 * from OBF_RULE; getProtectionRules returns every rule, unfiltered and unordered.
 */
@Entity(name = "OBF_RULE")
@NamedQueries({ @NamedQuery(name = "getProtectionRules", query = "SELECT r FROM OBF_RULE r") })
public class Rule implements Storable 
{

	// Persisted by constant name through cipherType's @Enumerated(STRING), so renaming a constant
	// would no longer match values already stored.
	public enum CipherType {
		NONE,
		ONE_WAY,
		TWO_WAY
	};

    // The single constant is also stored by name, through randomMethod.
    public enum RandomizationMethod {
        ALTERNATE_VALUE_JOIN_ON_PRIMARY_KEY;
    };

    // The join column is nullable, and getClsAndDesc handles the null case.
    @ManyToOne
    @JoinColumn(name = "CLSFCTN_PK", nullable = true)
    private Classification classification;
    public Classification getClassification() {
        return classification;
    }
    public void setClassification(Classification classification){
        this.classification = classification;
    }

    // This is the inverse side, owned by LinkObfusDisc.obfusRule. Adding to this set alone does
    // not write a link; the link's obfusRule must also be set.
    @OneToMany(mappedBy="obfusRule")
    private Set<LinkObfusDisc> discLinks = new ArraySetList<LinkObfusDisc>();
    public Set<LinkObfusDisc> getDiscoveryLinks() {
        return discLinks;
    }
    // Replaces the collection reference itself rather than copying elements into the existing set.
    public void setDiscoveryLinks(Set<LinkObfusDisc> discLinks){
        this.discLinks = discLinks;
    }


    /**
     * JobItems that used this Rule
     */
    @OneToMany(mappedBy = "protectionRule")
    List<JobItem> jobItems = new ArrayList<JobItem>();

    @ManyToOne
    @JoinColumn(name = "REPOS_PK")
    Repository repository;
    // Each seed file is a separate many-to-one reference with its own join column, so one
    // FileReference may serve in several roles.
    @ManyToOne
    @JoinColumn(name = "SEED_BASIC_PK")
    FileReference basicSeedFile;
    @ManyToOne
    @JoinColumn(name = "SEED_WEIGHTED_PK")
    FileReference weightedSeedFile;

    @ManyToOne
    @JoinColumn(name = "SEED_ASSOC_PK")
    FileReference seedAssocFile;

    // Null until the provider assigns it on persist, unless it is set through the int constructor
    // or setId; equals and hashCode read it.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "RULE_PK")
    private Integer id;
    // Optimistic-lock counter that the provider checks and increments on update.
    @Version
    private int version;
    private String name;
    // The Java field desc is stored in the column named description.
    @Column(name = "description")
    private String desc;
    @Enumerated(EnumType.STRING)
    private CipherType cipherType;
    private String cipher;
    private String keyType;
    private String keyValue;
    private String SSLCert;

    // Boolean wrappers let the column hold null; the matching getters turn null into false.
    private Boolean transparent;
    // Stored as the plain string value.
    private String obfuscationType;

    private String outputDataType;
    private String inputFormat;
    private String randomizeFormat;
    private Boolean uniqueValues;
    @Enumerated( EnumType.STRING )
    private RandomizationMethod randomMethod;

    private Boolean dmlTriggers;
    private Boolean hashCombine;
    private Boolean allowDups;
    private Boolean partBy1stField;
    private Integer range;

    public Rule(){
    }

    // Sets only the id, so the result equals any other rule carrying that id.
    public Rule(int ruleId){
        this.id = ruleId;
    }

    // Turns a null flag into false and writes it back to the field. On a managed entity, that
    // write can be flushed to the database.
    public Boolean getAllowDups()
    {
        if (allowDups == null)
            allowDups = false;
        return allowDups;
    }

    public FileReference getBasicSeedFile()
    {
        return basicSeedFile;
    }

    public String getCipher()
    {
        return cipher;
    }

    public CipherType getCipherType()
    {
        return cipherType;
    }

    public String getDesc()
    {
        return desc;
    }

    // Same null-to-false default as getAllowDups.
    public Boolean getDmlTriggers() {
        if(dmlTriggers == null)
            dmlTriggers = false;
        return dmlTriggers;
    }

    // Same null-to-false default as getAllowDups.
    public Boolean getHashCombine() {
        if(hashCombine == null)
            hashCombine = false;
        return  hashCombine;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getInputFormat()
    {
        return inputFormat;
    }

    public String getKeyType()
    {
        return keyType;
    }

    public String getKeyValue()
    {
        return keyValue;
    }

    public String getName()
    {
        return name;
    }

    public String getObfuscationType()
    {
        return obfuscationType;
    }

    public String getOutputDataType()
    {
        return outputDataType;
    }

    // Same null-to-false default as getAllowDups.
    public Boolean getPartBy1stField()
    {
        if (partBy1stField == null)
            partBy1stField = false;
        return partBy1stField;
    }

    public String getRandomizeFormat()
    {
        return randomizeFormat;
    }

    public RandomizationMethod getRandomMethod()
    {
        return randomMethod;
    }

    // Turns a null range into 0 and stores it back. Callers never see null, but they cannot tell
    // an unset range from 0.
    public Integer getRange()
    {
        if (range == null)
            range = 0;
        return range;
    }

    public Repository getRepository()
    {
        return repository;
    }

    public FileReference getSeedAssocFile()
    {
        return seedAssocFile;
    }

    // Same null-to-false default as getAllowDups.
    public Boolean getTransparent() {
        if (transparent == null)
            transparent = false;
        return transparent;
    }

    // Reads the uniqueValues field, with the same null-to-false default.
    public Boolean getUnique()
    {
        if (uniqueValues == null)
            uniqueValues = false;
        return uniqueValues;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version){
        this.version = version;
    }

    public FileReference getWeightedSeedFile()
    {
        return weightedSeedFile;
    }

    public void setAllowDups(Boolean allowDups)
    {
        this.allowDups = allowDups;
    }

    public void setBasicSeedFile(FileReference basicSeedFile)
    {
        this.basicSeedFile = basicSeedFile;
    }

    public void setCipher(String cipher)
    {
        this.cipher = cipher;
    }

    public void setCipherType(CipherType type){
        this.cipherType = type;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setDmlTriggers(Boolean dmlTriggers) {
        this.dmlTriggers = dmlTriggers;
    }

    public void setHashCombine(Boolean hashCombine) {
        this.hashCombine = hashCombine;
    }

    public void setInputFormat(String inputFormat)
    {
        this.inputFormat = inputFormat;
    }

    public void setKeyType(String keyType)
    {
        this.keyType = keyType;
    }

    public void setKeyValue(String keyValue)
    {
        this.keyValue = keyValue;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setObfuscationType(String obfuscationType)
    {
        this.obfuscationType = obfuscationType;
    }

    public void setOutputDataType(String outputDataType)
    {
        this.outputDataType = outputDataType;
    }

    public void setPartBy1stField(Boolean partBy1stField)
    {
        this.partBy1stField = partBy1stField;
    }

    public void setRandomizeFormat(String randomizeFormat)
    {
        this.randomizeFormat = randomizeFormat;
    }

    public void setRandomMethod(RandomizationMethod randomMethod)
    {
        this.randomMethod = randomMethod;
    }

    public void setRange(Integer range)
    {
        this.range = range;
    }

    public void setRepository(Repository repository)
    {
        this.repository = repository;
    }

    public void setSeedAssocFile(FileReference seedAssocFile)
    {
        this.seedAssocFile = seedAssocFile;
    }

    public void setTransparent(Boolean transparent) {
        this.transparent = transparent;
    }

    public void setUnique(Boolean unique){
        this.uniqueValues = unique;
    }

    public void setWeightedSeedFile(FileReference weightedSeedFile)
    {
        this.weightedSeedFile = weightedSeedFile;
    }

    // Returns the live list mapped by JobItem.protectionRule; no setter exists.
    public List<JobItem> getJobItems() {
        return jobItems;
    }

    public String getSSLCert(){
        return SSLCert;
    }

    public void setSSLCert(String cert){
        SSLCert = cert;
    }

    // Under bean naming, the property is exposed as hasRepository.
    public boolean isHasRepository() {
        return repository != null;
    }


    // With a classification named "PII" and desc "mask", the result is "PII: mask". If desc is
    // null, concatenation gives "PII: null". Without a classification, desc is returned as is,
    // which may be null.
    public String getClsAndDesc() {
        if (classification != null){
            return classification.getName() + ": " + desc;
        }
        else {
            return desc;
        }
    }

    // Returns false whenever either id is null, so two unsaved rules are unequal even when they
    // are the same object; otherwise it compares ids with Integer.equals.
    @Override
    public boolean equals(Object obj) {
        if (obj == null || ((Rule)obj).getId() == null || this.id == null)
            return false;
        else if (((Rule)obj).getId().equals(this.id))
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Null id maps to 0, which fits equals treating null-id rules as unequal to everything.
        return id == null ? 0 : id.hashCode();
    }
}
