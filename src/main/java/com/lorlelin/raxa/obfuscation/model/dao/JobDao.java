/*
 * Declares lookup, listing, save, merge, update and delete operations for Job, plus a
 * version-conflict check.
 */
package com.lorlelin.raxa.obfuscation.model.dao;

import com.lorlelin.raxa.obfuscation.model.Job;

import java.util.List;

public interface JobDao {
    Job findById(Integer id);

    Job merge(Job job);

    void save(Job job);

    void delete(Job job);

    Job update(Job job);

    List<Job> getAll();

    boolean versionConflict(Job job);

   
}
