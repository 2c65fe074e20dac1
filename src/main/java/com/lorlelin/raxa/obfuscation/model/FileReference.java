/*
 * Describes one seed-data file by name, description, filename and one of three types, stored
 * through JPA and listed either all at once or by type sorted by name. The type can be set from
 * the enum or from its display text, and the text is found by the enum constant's ordinal in a
 * parallel list.
 */
package com.lorlelin.raxa.obfuscation.model;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Version;

/**
 * Entity implementation class for Entity: FileReference
 * This class represents a file that can contain a particular
 * type of data (i.e. basic seed, weighted seed or seed
 * association) for populating rule definitions with seed data.
 * 
 */
@Entity(name="FILE_REF")
@NamedQueries({
	@NamedQuery(name = "getFiles", query = "SELECT r FROM FILE_REF r"),
	@NamedQuery(name = "getFilesByType", query = "SELECT r FROM FILE_REF r WHERE r.type = :type ORDER BY r.name ASC ")
})
public class FileReference implements Storable {
	
	private static final long serialVersionUID = 1L;

	public static enum FileType {
		basicSeedFile,
		weightedSeedFile,
		seedAssociationFile
	}
	// The entries must stay in the same order as the FileType constants, because getTypeDesc and
	// setType(String) index this list by ordinal. A constant added without a matching text makes
	// getTypeDesc throw IndexOutOfBoundsException for that type.
	private static final List<String> fileTypeDesc = Arrays.asList(
			new String[] {"Basic seed file", "Weighted seed file", "Seed association file"});
	
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO )
	@Column(name="FILE_REF_PK")
	private Integer id;

	@Version
	private int version;

	private String name;
	@Column(name="description")
	private String desc;
	
	private String filename;
	// Stored as the constant's name, so renaming a constant leaves already stored rows with a
	// value that no longer maps.
	@Enumerated(EnumType.STRING)
	private FileType type;

	public FileReference() {
	}
	
	public FileReference(String name, String desc, FileType type, String filename) {
		this.name = name;
		this.desc = desc;
		this.type = type;
		this.filename = filename;
	}
	// The type comes from its display text, and text that matches no entry leaves the type null.
	public FileReference(String name, String desc, String type, String filename) {
		this.name = name;
		this.desc = desc;
		setType(type);
		this.filename = filename;
	}
	
	public Integer getId() {
		return this.id;
	}

	public int getVersion() {
		return this.version;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public FileType getType() {
		return type;
	}
	public void setType(FileType type) {
		this.type = type;
	}
	
	// Looks the text up by ordinal, so for example weightedSeedFile (ordinal 1) gives "Weighted
	// seed file". A null type throws NullPointerException.
	public String getTypeDesc() {
		return FileReference.fileTypeDesc.get(type.ordinal());
	}
	// Clears the type first, so text that matches nothing, including null, leaves it null rather
	// than keeping the old value. The match is exact and case-sensitive, and the three texts are
	// distinct, so at most one constant matches.
	public void setType(String desc) {
		this.type = null;
		for(FileType iType : FileType.values()) {
			String iDesc = FileReference.fileTypeDesc.get(iType.ordinal());
			if(iDesc.equals(desc)) {
				this.type = iType;
			}
		}
	}
	// Returns the shared list itself, which is fixed-size: add or remove throws
	// UnsupportedOperationException, while set would change the text for every caller.
	public static List<String> getAllTypeDesc() {
		return FileReference.fileTypeDesc;
	}
}
