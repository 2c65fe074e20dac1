/*
 * Empty final serializable type; MetadataItem keeps one shared instance as its default preamble.
 */
package com.lorlelin.raxa.common;

import java.io.Serializable;

public final class DefaultPreamble implements Serializable {
  private static final long serialVersionUID = 3904677163386288185L;
}
