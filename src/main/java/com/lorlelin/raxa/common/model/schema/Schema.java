/*
 * Models a schema-level item under a DataSource and carries an owner, annotated for display at
 * position 1 with the title Owner and "N/A" for null. Per-sub-type metrics are rolled up from the
 * children: each child is asked for its value for the given id, children that return null are
 * skipped, and the largest sensitivity or the sum of volumes is kept. The long name is just the
 * item name.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.displayField;

import java.util.Iterator;

import javax.persistence.Entity;

/**
 * Schema level data item. Sensitivity and volume by sub-type are aggregated
 * from the children: sensitivity is the maximum of all child sensitivities,
 * volume is the sum of all child volumes.
 */
@Entity(name="DATA_SCHEMA")
public class Schema extends DataItemInstance {

    public Schema() {
    }

    @displayField(position=1, measure=false, nullValue="N/A", title="Owner")
    private String owner;
    
    @Override
    public int getVisability() {
        return 1;
    }
    
    /**
     * Passes the parent and name to the superclass, then stores the owner.
     */
    public Schema(DataSource parent, String name, String owner) {
        super(parent, name);
        this.owner = owner;
    }
    
    public String getLongName() {
        return getName();
    }

    public String getOwner() {
        return owner;
    }
    
    /* Simply promulgate the maximal child value upwards.
     * @see com.lorlelin.raxa.common.model.schema.DataItemInstance#getSensitivityBySubType(java.lang.String)
     */
    @Override
    public Integer getSensitivityBySubType(String id) {  
        // Starting at 0 rather than null means the result is never null and never below 0. With no
        // children, or with only null child values, the method returns 0.
        Integer total = new Integer(0);        
        for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
            DataItemInstance c = (DataItemInstance) iterator.next();
            Number val = c.getSensitivityBySubType(id);
            if (val == null) continue;
            if (total == null) total = val.intValue();
            // Values are compared as doubles but stored truncated by intValue. For child values 3,
            // null and 7, the total goes 0 to 3, skips the null, then goes to 7, so the method
            // returns 7.
            if (total.doubleValue() < val.doubleValue()) total = val.intValue();
        }
        return total;
    }
    
    @Override
    public Long getVolumeBySubType(String id) {        
        // Starting at 0 gives 0 when no child reports a volume. For children 10, null and 5 the
        // result is 15. The long addition wraps silently on overflow.
        Long total = new Long(0);
        for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
            DataItemInstance c = (DataItemInstance) iterator.next();
            Number vol = c.getVolumeBySubType(id);
            if (vol == null) continue;
            total = (total == null) ? vol.longValue() : total + vol.longValue();
        }
        return total;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
    
    
}
