/*
 * Base for scanned metadata objects, holding an object ID plus abstract preamble and object-type
 * accessors for subclasses.
 */
package com.lorlelin.raxa.common;

public abstract class MetadataItem {
  /**
   * Stays -1 until setObjectID is called.
   */
  int mObjectID = -1;
  protected static DefaultPreamble DEFAULT_PREAMBLE = new DefaultPreamble();
  
  public abstract Object getPreAmbleObject();
  
  public abstract void setPreAmbleObject(Object pPreAmbleObject);
  
  public final int getObjectID() {
    return mObjectID;
  }
  
  public final void setObjectID(int pObjectID) {
    mObjectID = pObjectID;
  }
  
  public abstract int getTypeOfObject();
}
