/*
 * A storable node that can be linked to another node, or through a category relationship, and
 * returns the resulting weighted relationship.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.Storable;

public interface RelationshipNode extends Storable {

    public WeightedRelationship connect(CategoryWeightedRelationship rel) throws Exception;

    public WeightedRelationship connect(RelationshipNode rNode, int weight) throws Exception;

    public String getName();

}
