/*
 * Declares persistence operations for FileReference records: lookup by id, listing all or by
 * FileReference.FileType, and save, delete, merge and update, plus a version-conflict check. Save,
 * delete and update each also have a Commit-suffixed variant taking the same argument.
 */
package com.lorlelin.raxa.obfuscation.model.dao;

import com.lorlelin.raxa.obfuscation.model.FileReference;

import java.util.List;

public interface FileReferenceDao {
    FileReference findById(Integer id);

    void save(FileReference fileRef);

    void saveCommit(FileReference fileRef);

    void delete(FileReference fileRef);

    void deleteCommit(FileReference fileRef);

    FileReference merge(FileReference fileRef);

    FileReference update(FileReference fileRef);

    FileReference updateCommit(FileReference fileRef);

    List<FileReference> getAll();

    List<FileReference> getFilesByType(FileReference.FileType fileType);

    boolean versionConflict(FileReference fileRef);

}
