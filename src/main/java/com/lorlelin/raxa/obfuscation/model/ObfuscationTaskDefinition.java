package com.lorlelin.raxa.obfuscation.model;

import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.model.task.TaskDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

/**
 * represents the task definition that runs obfuscation jobs.
 * 
 */
@Entity(name = "OBF_TASK_DEF")
@NamedQueries({
	@NamedQuery(name = "getObfuscationTaskDefinitions", query = "SELECT r FROM OBF_TASK_DEF r")
})

public class ObfuscationTaskDefinition extends TaskDefinition {
    
    @OneToMany(mappedBy = "obfusTaskDef")
    List<Job> obfusJob;
    
    @Transient private Rule ruleToResetValues;
    
    @Transient private String action;
    
    // Stays 0 until set.
    @Transient private int jobExecId;

    @Transient private ReverseObfuscationBean reverseBean;
    
    public ObfuscationTaskDefinition() {
        
    }
    
    // The schedule is set through the parent's setter after the name.
    public ObfuscationTaskDefinition(String name, Schedule schedule){
        super(name);
        super.setParentSchedule(schedule);
    }

    @Override
    public String getTaskName() {
        return "obfuscationTask";
    }

    public List<Job> getObfuscationJobs() {
        return obfusJob;
    }

    public void setObfuscationJob(List<Job> obfusJobs) {
        this.obfusJob = obfusJobs;
    }
    
    public void addObfuscationJob(Job job) {
        if(obfusJob == null) obfusJob = new ArrayList<Job>();
        obfusJob.add(job);
    }
    
    public void setRuleToResetValues(Rule rule){
        this.ruleToResetValues = rule;
    }
    
    public Rule getRuleToResetValues(){
        return this.ruleToResetValues;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ReverseObfuscationBean getReverseBean() {
        return reverseBean;
    }

    public void setReverseBean(ReverseObfuscationBean reverseBean) {
        this.reverseBean = reverseBean;
    }

    public int getJobExecId() {
        return jobExecId;
    }

    public void setJobExecId(int jobExecId) {
        this.jobExecId = jobExecId;
    }

}
